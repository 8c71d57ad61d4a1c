// Stand-in for the AVLoadingIndicatorView spinner library: a plain view that show() and hide() reveal and remove.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun show() { visibility = VISIBLE }
    fun hide() { visibility = GONE }
}
