/** Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK (not served). */
package com.google.ads.mediation.facebook

import android.os.Bundle

/**
 * Empty here, while the real adapter serves ads through mediation.
 */
class FacebookAdapter

class FacebookExtras {
    private var nativeBanner = false
    fun setNativeBanner(nativeBanner: Boolean) = apply { this.nativeBanner = nativeBanner }
    fun build() = Bundle().apply { putBoolean("native_banner", nativeBanner) }
}
