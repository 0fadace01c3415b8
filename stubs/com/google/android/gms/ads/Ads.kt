/** Stand-in for the Google Mobile Ads SDK (not served): the members the app calls; ads load at once, a blank unit id fails. */
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdRequest private constructor() {
    class Builder {
        /**
         * The extras are dropped here, while the SDK's builder keeps them in the request for that
         * adapter.
         */
        fun addNetworkExtrasBundle(adapter: Class<*>, extras: Bundle) = this
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}

class VideoOptions private constructor() {
    class Builder {
        fun build() = VideoOptions()
    }
}

//Loads with the callback of its kind: a blank unit id fails, any other loads
internal fun <T> loadStandIn(adUnitId: String?, ad: () -> T, callback: AdLoadCallback<T>) =
    if (adUnitId.isNullOrBlank()) callback.onAdFailedToLoad(LoadAdError(1, "no ad unit")) else callback.onAdLoaded(ad())

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) = loadStandIn(builder.adUnitId, { NativeAd() }, object : AdLoadCallback<NativeAd>() {
        override fun onAdLoaded(ad: NativeAd) { builder.loaded?.onNativeAdLoaded(ad) }
        override fun onAdFailedToLoad(error: LoadAdError) { builder.listener?.onAdFailedToLoad(error) }
    })

    class Builder(val context: Context, val adUnitId: String?) {
        internal var loaded: NativeAd.OnNativeAdLoadedListener? = null
        internal var listener: AdListener? = null
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { loaded = listener }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        // The options are ignored here; the SDK's loader applies them to the native ads it loads.
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(this)
    }
}
