/** Stand-in for the Google Mobile Ads SDK's rewarded ad (not served): grants its reward when shown. */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.loadStandIn

class RewardItem(val amount: Int, val type: String)

class RewardedAd private constructor() {
    /**
     * Nothing is displayed here; the SDK shows a full-screen ad and grants the reward only once
     * the user earns it.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = listener.onUserEarnedReward(RewardItem(1, "unlock"))

    companion object {
        fun load(context: Context, adUnitId: String?, request: AdRequest, callback: RewardedAdLoadCallback) =
            loadStandIn(adUnitId, ::RewardedAd, callback)
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
