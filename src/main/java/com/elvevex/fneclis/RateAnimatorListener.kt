/*
 * Chains two animations inside the given dialog view: animationView2 is hidden while the watched
 * animation runs, then shown and played once it ends.
 */
package com.elvevex.fneclis

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class RateAnimatorListener(private val mydialogRate: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        mydialogRate.findViewById<LottieAnimationView>(R.id.animationView2).visibility = View.GONE
    }

    override fun onAnimationEnd(animation: Animator) {
        mydialogRate.findViewById<LottieAnimationView>(R.id.animationView2).visibility = View.VISIBLE
        mydialogRate.findViewById<LottieAnimationView>(R.id.animationView2).playAnimation()
    }

    /**
     * Cancel and repeat do nothing here, and a cancelled Animator still goes on to onAnimationEnd,
     * so animationView2 plays in that case too.
     */
    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
