// Plain stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members the app
// calls. There is no ad server, so every interstitial load fails with no fill and no ad ever shows.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /** No ad server answers: the load fails at once. */
    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    /** Nothing ever loads, so there is nothing to show. */
    fun show() {}
}
