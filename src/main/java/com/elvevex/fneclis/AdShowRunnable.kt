/*
 * Shows the interstitial held by the owner's webView when it is loaded and the view is visible,
 * otherwise calls prepareAd.
 */
package com.elvevex.fneclis

class AdShowRunnable(
        private val owner: SchedulerTask
) : Runnable {
    override fun run() {
        if (owner.webView.mInterstitialAd.isLoaded && owner.webView.isVisible as Boolean) {
            owner.webView.mInterstitialAd.show()
        }else owner.webView.prepareAd()

    }
}
