/*
 * Runs one reading step on the UI thread. It moves the animation to a random spot and re-reads the
 * points switch. If the animation is hidden and rewards are enabled, it appears and plays. If it
 * is already visible, it is hidden and the points dialog is dismissed, so successive runs
 * alternate between showing and hiding it.
 */
package com.elvevex.fneclis

import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView

internal class ReadingTask(
    private val webView: WebView,
    private val changePosition: ReadingTick,
    private val checkSwitch: AddPointsAction,
    private val dialogPoints: AlertDialog
) : java.lang.Runnable {
    override fun run() {
        // View properties and animations must be changed on the main thread, so the whole step is
        // posted there.
        webView.runOnUiThread(Runnable {
            // Moving first means a newly shown animation appears at the fresh spot. checkSwitch
            // runs before the test so that isDisable matches the switch as it is now.
            changePosition.invoke()
            checkSwitch.invoke()
            if (webView.findViewById<LottieAnimationView>(R.id.animationView).visibility != View.VISIBLE && !webView.isDisable) {
                Log.i("///////////////////////////////// ", "TIME IS NOW")
                webView.findViewById<LottieAnimationView>(R.id.animationView).visibility =
                    View.VISIBLE
                webView.findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
            } else if (webView.findViewById<LottieAnimationView>(R.id.animationView).visibility == View.VISIBLE) {
                dialogPoints.dismiss()
                webView.findViewById<LottieAnimationView>(R.id.animationView).visibility =
                    View.GONE

            }
        })
    }
}
