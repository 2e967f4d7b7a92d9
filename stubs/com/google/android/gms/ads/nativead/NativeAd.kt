// Stand-in for the Google Mobile Ads SDK's native ads, with the members the app calls; it loads no ad.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Unlike the SDK's abstract NativeAd, which comes only from an ad load, this one is built directly
 * from plain values.
 */
class NativeAd(
  val headline: String? = null,
  val body: String? = null,
  val callToAction: String? = null,
  val icon: Image? = null,
  val price: String? = null,
  val store: String? = null,
  val starRating: Double? = null,
  val advertiser: String? = null
) {
  class Image(val drawable: Drawable?)

  fun interface OnNativeAdLoadedListener {
    fun onNativeAdLoaded(nativeAd: NativeAd)
  }
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  var mediaView: MediaView? = null
  var headlineView: View? = null
  var bodyView: View? = null
  var callToActionView: View? = null
  var iconView: View? = null
  var priceView: View? = null
  var starRatingView: View? = null
  var storeView: View? = null
  var advertiserView: View? = null
  private var nativeAd: NativeAd? = null

  fun setNativeAd(ad: NativeAd) {
    nativeAd = ad
  }
}
