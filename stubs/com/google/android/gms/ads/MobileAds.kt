// Stand-in for AdMob (ad service, not served here): ads are ready at once and close as soon as shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.reward.RewardedVideoAd

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

open class AdListener { open fun onAdClosed() {} }

class AdSize private constructor() {
    companion object { @JvmField val BANNER = AdSize() }
}

object MobileAds {
    @JvmStatic fun initialize(context: Context, appId: String) {}

    @JvmStatic fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    @Volatile
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) { isLoaded = true }

    /** A loaded ad is used up: it closes at once and must be loaded again. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdClosed()
    }
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    fun loadAd(request: AdRequest) {}
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
