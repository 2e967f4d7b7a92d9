// Stand-in for the Google Mobile Ads SDK, with the members the app calls; it loads no ad.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {
  fun initialize(context: Context) {}
}

class AdSize private constructor() {
  companion object {
    val BANNER = AdSize()
  }
}

class AdRequest private constructor() {
  class Builder {
    fun build() = AdRequest()
  }
}

class AdView(context: Context) : FrameLayout(context) {
  var adUnitId: String? = null

  fun setAdSize(adSize: AdSize) {}

  fun loadAd(adRequest: AdRequest) {}
}

class AdLoader private constructor() {
  class Builder(context: Context, adUnitId: String) {
    fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = this

    fun build() = AdLoader()
  }

  fun loadAd(adRequest: AdRequest) {}
}
