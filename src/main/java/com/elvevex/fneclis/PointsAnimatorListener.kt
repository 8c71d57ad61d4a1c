/*
 * Implements every animator callback with an empty body, so attaching it adds no behaviour to the
 * animation.
 */
package com.elvevex.fneclis

import android.animation.Animator

class PointsAnimatorListener: Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {}

    override fun onAnimationCancel(animation: Animator?) {}

    override fun onAnimationStart(animation: Animator?) {}
}
