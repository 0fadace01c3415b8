/*
 * Fills a loaded native ad into its layout and puts it into a list row's container, or hides the
 * container when loading fails. The native layout is nested inside the banner root, which becomes
 * the container's only child.
 */
package com.ralveren.modsminecraft.adshunter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.BannerNativeAdBinding
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.NativeAdBinding

//Puts the loaded native ad into its layout, framed by the banner, in the container
class NativeAdLoadedListener(
    private val adManager: AdManager,
    private val container: ViewGroup,
    private val nativeAdBinding: BannerNativeAdBinding,
    private val nativeAdLayoutBinding: NativeAdBinding
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        nativeAdLayoutBinding.adHeadline.text = ad.headline
        // The headline view is registered on the ad view before setNativeAd, so the SDK ties that
        // view to the ad.
        nativeAdLayoutBinding.root.headlineView = nativeAdLayoutBinding.adHeadline
        nativeAdLayoutBinding.root.setNativeAd(ad)
        nativeAdBinding.root.removeAllViews()
        nativeAdBinding.root.addView(nativeAdLayoutBinding.root)
        // Clearing first keeps a second load into the same container from stacking two ads, and
        // VISIBLE undoes an earlier GONE.
        container.removeAllViews()
        container.addView(nativeAdBinding.root)
        container.visibility = View.VISIBLE
    }
}

//Hides the container when no native ad loads
class NativeAdListener(
    private val adManager: AdManager,
    private val container: ViewGroup,
    private val activity: Activity
) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        container.visibility = View.GONE
    }
}
