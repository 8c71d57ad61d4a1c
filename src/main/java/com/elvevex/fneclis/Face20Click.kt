package com.elvevex.fneclis

import android.view.View
import kotlin.jvm.internal.Ref

class Face20Click(
        private val rate: Ref.IntRef,
        private val shoEmojie: (Int) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Writes 2 into the shared rate holder, then passes it to shoEmojie.
        rate.element = 2
        shoEmojie(rate.element)
    }
}
