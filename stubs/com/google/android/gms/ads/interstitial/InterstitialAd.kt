/** Stand-in for the Google Mobile Ads SDK's interstitial (not served): shows a plain "Ad" dialog, closed by the user. */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.loadStandIn

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        // Only dismissal reaches the callback here; the SDK also reports showing, show failures,
        // impressions and clicks through it.
        AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("close", null)
            .setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }.show()
    }

    companion object {
        fun load(context: Context, adUnitId: String?, request: AdRequest, callback: InterstitialAdLoadCallback) =
            loadStandIn(adUnitId, ::InterstitialAd, callback)
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
