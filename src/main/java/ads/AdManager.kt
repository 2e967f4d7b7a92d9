/*
 * Keeps app-wide ad state in one object: initialize stores the context, starts the Mobile Ads SDK
 * and asks for a native ad, and each native ad that loads is appended to a shared queue that other
 * code takes ads from. refillAds does nothing until initialize has stored a context. loadBanner
 * sets up and loads whatever banner view it is given.
 */
package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.*
import com.google.android.gms.ads.nativead.NativeAd
import com.tordenor.comoverfutbolenvivoyendirecto.player.RadioManager
import java.util.LinkedList
import java.util.Queue

object AdManager {
  var initialized = false
  var lowFrequencyMode = false
  var adInterval = 1
  var radioManager: RadioManager? = null

  // Set once a native ad has loaded; it stays set when the queue is emptied.
  var nativeAdAvailable = false
  val nativeAds: Queue<NativeAd> = LinkedList()

  private var context: Context? = null

  fun initialize(activity: Activity, context: Context) {
    this.context = context
    MobileAds.initialize(context)
    refillAds()
  }

  // Unit ids are Google's published test ids.
  fun loadBanner(activity: Activity, adView: AdView) {
    adView.adUnitId = "ca-app-pub-3940256099942544/6300978111"
    adView.setAdSize(AdSize.BANNER)
    adView.loadAd(AdRequest.Builder().build())
  }

  fun refillAds() {
    AdLoader.Builder(context ?: return, "ca-app-pub-3940256099942544/2247696110")
      .forNativeAd {
        nativeAds.add(it)
        nativeAdAvailable = true
      }
      .build()
      .loadAd(AdRequest.Builder().build())
  }
}
