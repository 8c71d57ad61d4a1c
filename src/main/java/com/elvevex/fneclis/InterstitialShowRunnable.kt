/*
 * Shows the activity's interstitial ad once it has loaded, setting hasShown first so that later
 * runs do nothing.
 */
package com.elvevex.fneclis

class InterstitialShowRunnable(private val loader: InterstitialLoadRunnable): Runnable {
    override fun run() {
        if (loader.activity.mInterstitialAd.isLoaded && !loader.activity.hasShown) {
            loader.activity.hasShown = true
            loader.activity.mInterstitialAd.show()
        }
    }
}
