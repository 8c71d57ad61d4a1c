/*
 * On a click, stores -3 in the shared rate holder, then hands that same value to shoEmojie.
 */
package com.elvevex.fneclis

import android.view.View
import kotlin.jvm.internal.Ref

class Face31Click(
        private val rate: Ref.IntRef,
        private val shoEmojie: (Int) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        rate.element = -3
        shoEmojie(rate.element)
    }
}
