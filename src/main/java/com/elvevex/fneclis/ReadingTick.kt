/*
 * Moves the animation view to a random position. The until range excludes its end, so a width of
 * 100 places x somewhere in 1..99.
 */
package com.elvevex.fneclis

import com.airbnb.lottie.LottieAnimationView

internal class ReadingTick(
    private val webView: WebView,
    private val width: Int,
    private val height: Int
) : Function0<Unit> {
    override fun invoke() {
        val randomX = RandomInRange(1 until width)
        val randomY = RandomInRange(1 until height)

        webView.findViewById<LottieAnimationView>(R.id.animationView).x = randomX.toFloat()
        webView.findViewById<LottieAnimationView>(R.id.animationView).y = randomY.toFloat()
    }

}
