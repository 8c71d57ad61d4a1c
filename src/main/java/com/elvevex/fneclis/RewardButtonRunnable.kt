/*
 * Run on the UI thread, it shows rewardBtn once the webView's rewarded video ad is loaded and logs
 * either outcome. It never hides the button again.
 */
package com.elvevex.fneclis

import android.util.Log
import android.view.View
import android.widget.ImageButton

class RewardButtonRunnable(
        private val owner: RewardingTask
) : Runnable {
    override fun run() {
        if (owner.webView.mRewardedVideoAd.isLoaded) {
            owner.webView.findViewById<ImageButton>(R.id.rewardBtn).visibility = View.VISIBLE
            Log.i("\\\\\\\\\\\\\\\\\\\\\\ Loaded", "Loaaded Succefully")
        } else {
            Log.i("////////////", "Has Not Loaded")
        }
    }
}
