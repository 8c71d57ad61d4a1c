// Stand-in for AdMob rewarded video (ad service, not served here): a shown video plays through at once.
package com.google.android.gms.ads.reward

import com.google.android.gms.ads.AdRequest

interface RewardItem

interface RewardedVideoAdListener {
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewarded(reward: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
}

class RewardedVideoAd internal constructor() {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    @Volatile
    var isLoaded = false
        private set

    fun loadAd(adUnitId: String, request: AdRequest) {
        isLoaded = true
        rewardedVideoAdListener?.onRewardedVideoAdLoaded()
    }

    /** A loaded video is used up: started, rewarded, completed and closed, in that order. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        val l = rewardedVideoAdListener ?: return
        l.onRewardedVideoStarted()
        l.onRewarded(object : RewardItem {})
        l.onRewardedVideoCompleted()
        l.onRewardedVideoAdClosed()
    }
}
