/*
 * Keeps the latest loaded interstitial and rewarded ad for the ad units of one AdModel, and shows
 * them on request. prepareAds must run first: it stores the model and starts both loads, whose
 * callbacks fill or clear the two fields. Each show takes its ad out of its field before showing
 * it, so the same ad is never shown twice. It then loads the next ad once the ad is dismissed or
 * its reward is earned.
 */
package com.ralveren.modsminecraft.adshunter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ralveren.modsminecraft.model.AdModel
import com.ralveren.modsminecraft.utilhunter.AppPreference

//Loads the ad units of the stored ad model and shows the interstitial and rewarded ads
class AdManager(val context: Context, private val appPreference: AppPreference) {
    var adModel: AdModel? = null
    private var interstitial: InterstitialAd? = null
    private var rewarded: RewardedAd? = null

    fun prepareAds(ads: List<AdModel>) {
        // An empty list returns before the assignment, so the previous model stays and no load
        // starts.
        adModel = ads.firstOrNull() ?: return
        loadInterstitial()
        loadRewarded()
    }

    private fun loadInterstitial() = InterstitialAd.load(context, adModel?.interstitial, AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { interstitial = ad }
            override fun onAdFailedToLoad(error: LoadAdError) { interstitial = null }
        })

    private fun loadRewarded() = RewardedAd.load(context, adModel?.rewarded, AdRequest.Builder().build(),
        object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) { rewarded = ad }
            override fun onAdFailedToLoad(error: LoadAdError) { rewarded = null }
        })

    /**
     * Shows the interstitial when the stored ad rule falls on the click count, then hands false to
     * onClosed once it is closed; without an ad onClosed runs at once. The flags are the callers' own.
     */
    fun showAd(activity: Activity, fragmentManager: FragmentManager, vararg flags: Boolean, onClosed: (Boolean) -> Unit) {
        val interval = appPreference.adRule?.interval ?: 0
        val ad = interstitial
        // Example: with interval 3, click counts 0, 3 and 6 show the ad, while 4 calls
        // onClosed(false) at once. An interval of 0 or below, or no stored rule, never shows one.
        if (ad == null || interval <= 0 || appPreference.clickCount % interval != 0) return onClosed(false)
        interstitial = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadInterstitial()
                onClosed(false)
            }
        }
        ad.show(activity)
    }

    //onResult(unlocked, failed): the reward was earned, or no rewarded ad could be shown
    fun showRewardedAd(activity: Activity, fragmentManager: FragmentManager, onResult: (Boolean, Boolean) -> Unit) {
        // With no loaded ad, the caller learns at once that nothing could be shown.
        val ad = rewarded ?: return onResult(false, true)
        rewarded = null
        ad.show(activity) {
            loadRewarded()
            onResult(true, false)
        }
    }
}
