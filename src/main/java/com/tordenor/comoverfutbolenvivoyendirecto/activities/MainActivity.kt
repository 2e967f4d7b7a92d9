/*
 * Runs the app's single screen: a drawer-driven fragment container, a bottom mini player for radio
 * streams, banner and native ads, and an exit confirmation panel. onCreate binds the views and
 * sets up ads once per process. It shares one RadioManager with AdManager, loads AppData and
 * favourites, then adds HomeFragment as the first back-stack entry. Drawer and toolbar choices
 * each add a new fragment on top of the stack rather than replacing one, so back walks through
 * them until only that first entry is left. Playback status strings arrive over EventBus between
 * onStart and onStop, and drive the progress HUD, play icon and mini player, while
 * AppData.isPlaying and AppData.currentStation carry playback across resumes.
 */
package com.tordenor.comoverfutbolenvivoyendirecto.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import com.tordenor.comoverfutbolenvivoyendirecto.R
import com.tordenor.comoverfutbolenvivoyendirecto.player.RadioManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.kaopiz.kprogresshud.KProgressHUD
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import kotlin.system.exitProcess
import config.Config
import data.FavouritesStore
import ads.AdManager
import fragments.AboutFragment
import fragments.CategoriesFragment
import fragments.ContentListFragment
import fragments.HomeFragment
import fragments.RadioFragment
import data.AppData
import callbacks.StationListener
import models.Content
import models.Station
import listeners.CancelExitClickListener
import listeners.ExitClickListener
import listeners.PlayClickListener
import listeners.StopClickListener

/**
 * Station picks arrive through onStationSelected, and drawer picks arrive through
 * onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), StationListener,
  NavigationView.OnNavigationItemSelectedListener {

  private var drawerLayout: DrawerLayout? = null
  private var navigationView: NavigationView? = null
  /**
   * The mini player bar is hidden with GONE when nothing plays. setSubPlayer can swap it, so every
   * later show or hide goes through this field rather than the layout.
   */
  private var subPlayer: View? = null
  private var playButton: ImageView? = null
  private var stopButton: ImageView? = null
  private var channelTitle: TextView? = null
  private var channelThumbnail: ImageView? = null

  /**
   * This is the same object as RadioManager.instance. It is null until onCreate runs, and the
   * later !! uses rely on that.
   */
  private var radioManager: RadioManager? = null
  /**
   * The HUD is shown on the loading status and dismissed on playing, on error or in onPause.
   */
  private var progressHud: KProgressHUD? = null

  /**
   * This holds the native ad last polled for the exit panel; each later back press at the root
   * overwrites it with the next queued ad.
   */
  private var exitAd: NativeAd? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    drawerLayout = findViewById(R.id.drawer_layout)
    navigationView = findViewById(R.id.nav_view)
    subPlayer = findViewById(R.id.sub_player)
    playButton = findViewById(R.id.playTrigger)
    stopButton = findViewById(R.id.stopTrigger)
    channelTitle = findViewById(R.id.channel_title)
    channelThumbnail = findViewById(R.id.iv_channel_thumbnail)

    // Ads are set up only once per process
    if (!AdManager.initialized) {
      // The flag is set before initialize is called, so any later onCreate in the same process
      // skips the whole block.
      AdManager.initialized = true
      if (AdManager.lowFrequencyMode) {
        // In low-frequency mode the interval is set to 3 before initialize runs; otherwise
        // AdManager keeps whatever value it already holds.
        AdManager.adInterval = 3
      }
      AdManager.initialize(this, applicationContext)
    }
    // A banner view is built in code and attached to the layout container before AdManager loads
    // into it.
    val adContainer = findViewById<ViewGroup>(R.id.adView)
    val bannerView = AdView(this)
    adContainer.addView(bannerView)
    AdManager.loadBanner(this, bannerView)
    // The player is created lazily with this activity as its argument and is reused by any later
    // activity in the same process.
    if (RadioManager.instance == null) {
      RadioManager.instance = RadioManager(this)
    }
    radioManager = RadioManager.instance

    AdManager.radioManager = radioManager
    progressHud = KProgressHUD(this)

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    toolbar.title = resources.getString(R.string.app_name)
    setSupportActionBar(toolbar)
    // Zero is passed for both the open and close description resources.
    val toggle = ActionBarDrawerToggle(
      this, drawerLayout, toolbar,
      0, 0
    )
    drawerLayout?.addDrawerListener(toggle)
    // syncState matches the toggle icon to the drawer's current open or closed state.
    toggle.syncState()
    navigationView?.setNavigationItemSelectedListener(this)

    // AppData and FavouritesStore are loaded here, ahead of the drawer handlers that read
    // categories and favourite ids.
    AppData.load(this)
    FavouritesStore.init(this)
    // Home becomes back-stack entry 1, and onBackPressed treats a count of 1 as being at this
    // root.
    val fragment = HomeFragment()
    supportFragmentManager
      .beginTransaction()
      .add(R.id.container_fragment, fragment, HomeFragment::class.java.simpleName)
      .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
      .addToBackStack(HomeFragment::class.java.simpleName)
      .commit()


    val menu = navigationView?.menu
    // With Config.enabled false, the radio drawer item is removed and onCreateOptionsMenu inflates
    // nothing, so both radio entry points disappear.
    if (!Config.enabled && menu != null) {
      menu.removeItem(R.id.nav_radio)
    }

    playButton?.setOnClickListener(PlayClickListener(this))
    stopButton?.setOnClickListener(StopClickListener(this))
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Inflate the menu; this adds items to the action bar if it is present.
    if (Config.enabled) {
      menuInflater.inflate(R.menu.menu, menu)
    }
    // This returns true even when nothing was inflated, which leaves an empty options menu.
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar radio item stacks a RadioFragment just as the drawer's radio entry does; any
    // other item falls through to the default handling.
    if (item.itemId == R.id.radio) {
      val fragment = RadioFragment()
      supportFragmentManager
        .beginTransaction()
        .add(R.id.container_fragment, fragment, RadioFragment::class.java.simpleName)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .addToBackStack(RadioFragment::class.java.simpleName)
        .commit()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onBackPressed() {
    val fragmentCount = supportFragmentManager.backStackEntryCount
    // A count of 1 means only the home entry from onCreate remains, so back shows the exit panel
    // instead of popping it. For example, home then Categories gives a count of 2, so back pops
    // Categories; the next back sees 1 and opens the panel.
    if (fragmentCount == 1) {


      val confirmExitLayout = findViewById<RelativeLayout>(R.id.confirmExitLayout)
      confirmExitLayout.visibility = View.VISIBLE

      val exitButton = findViewById<Button>(R.id.btnExit)
      // Both button listeners are set again on every root back press, replacing the previous ones.
      exitButton.setOnClickListener(ExitClickListener(this))

      val cancelExitButton = findViewById<Button>(R.id.btnCancelExit)
      cancelExitButton.setOnClickListener(CancelExitClickListener(confirmExitLayout))

      // Without a native ad the panel still appears, and the ad frame keeps whatever visibility it
      // had before.
      if (!AdManager.nativeAdAvailable) return
      // poll removes the head of the queue and returns null when the queue is empty. refillAds
      // runs right after taking an ad.
      exitAd = AdManager.nativeAds.poll()
      AdManager.refillAds()
      var exitAdLoaded = false
      val nativeExitAdView = layoutInflater.inflate(
        R.layout.exit_native_ad,
        null
      ) as NativeAdView
      val adContainer = findViewById<FrameLayout>(R.id.frame_exit_native_ad)
      if (exitAd != null) {
        exitAdLoaded = true
        // Each asset view is registered with the NativeAdView before setNativeAd, so the ad SDK
        // can attach clicks and impressions to those views.
        nativeExitAdView.mediaView = nativeExitAdView.findViewById(R.id.ad_media)
        nativeExitAdView.headlineView = nativeExitAdView.findViewById(R.id.ad_headline)
        nativeExitAdView.bodyView = nativeExitAdView.findViewById(R.id.ad_body)
        nativeExitAdView.callToActionView = nativeExitAdView.findViewById(R.id.ad_call_to_action)
        nativeExitAdView.iconView = nativeExitAdView.findViewById(R.id.ad_app_icon)
        nativeExitAdView.priceView = nativeExitAdView.findViewById(R.id.ad_price)
        nativeExitAdView.starRatingView = nativeExitAdView.findViewById(R.id.ad_stars)
        nativeExitAdView.storeView = nativeExitAdView.findViewById(R.id.ad_store)
        nativeExitAdView.advertiserView = nativeExitAdView.findViewById(R.id.ad_advertiser)
        (nativeExitAdView.headlineView as TextView).text = exitAd?.headline

        // When optional text assets are missing they become INVISIBLE and keep their space in the
        // layout. A missing icon instead becomes GONE and gives up its space.
        if (exitAd!!.body == null) {
          nativeExitAdView.bodyView?.visibility = View.INVISIBLE
        } else {
          nativeExitAdView.bodyView?.visibility = View.VISIBLE
          (nativeExitAdView.bodyView as TextView).text = exitAd?.body
        }
        if (exitAd!!.callToAction == null) {
          nativeExitAdView.callToActionView?.visibility = View.INVISIBLE
        } else {
          nativeExitAdView.callToActionView?.visibility = View.VISIBLE
          (nativeExitAdView.callToActionView as Button).text = exitAd?.callToAction
        }
        if (exitAd!!.icon == null) {
          nativeExitAdView.iconView?.visibility = View.GONE
        } else {
          (nativeExitAdView.iconView as ImageView).setImageDrawable(
            exitAd?.icon?.drawable
          )
          nativeExitAdView.iconView?.visibility = View.VISIBLE
        }
        if (exitAd!!.price == null) {
          nativeExitAdView.priceView?.visibility = View.INVISIBLE
        } else {
          nativeExitAdView.priceView?.visibility = View.VISIBLE
          (nativeExitAdView.priceView as TextView).text = exitAd?.price
        }
        if (exitAd!!.store == null) {
          nativeExitAdView.storeView?.visibility = View.INVISIBLE
        } else {
          nativeExitAdView.storeView?.visibility = View.VISIBLE
          (nativeExitAdView.storeView as TextView).text = exitAd?.store
        }
        if (exitAd!!.starRating == null) {
          nativeExitAdView.starRatingView?.visibility = View.INVISIBLE
        } else {
          (nativeExitAdView.starRatingView as RatingBar).rating = exitAd?.starRating?.toFloat()!!
          nativeExitAdView.starRatingView?.visibility = View.VISIBLE
        }
        if (exitAd!!.advertiser == null) {
          nativeExitAdView.advertiserView?.visibility = View.INVISIBLE
        } else {
          (nativeExitAdView.advertiserView as TextView).text = exitAd?.advertiser
          nativeExitAdView.advertiserView?.visibility = View.VISIBLE
        }
        // setNativeAd comes last, after every asset view has been filled.
        nativeExitAdView.setNativeAd(exitAd!!)
      }
      // Only a polled ad replaces the frame's content. Otherwise the frame is made INVISIBLE and
      // still takes its space.
      if (exitAdLoaded) {
        adContainer.removeAllViews()
        adContainer.addView(nativeExitAdView)
        adContainer.visibility = View.VISIBLE
      } else {
        adContainer.visibility = View.INVISIBLE
      }


    } else {
      // If the action bar is hidden it is shown again before the top fragment is popped, so the
      // screen below returns with its toolbar.
      if (!supportActionBar!!.isShowing) {
        supportActionBar!!.show()
      }
      super.onBackPressed()
    }
  }

  /**
   * EventBus delivers any posted String here while the activity is registered. For example,
   * PlaybackStatus_ERROR shows a toast, dismisses the HUD and sets the play icon, while
   * PlaybackStatus_PLAYING only dismisses the HUD and sets the pause icon.
   */
  @Subscribe
  fun onEvent(status: String) {
    when (status) {
      "PlaybackStatus_LOADING" -> {
        progressHud!!.setLabel(getString(R.string.loading_title))
          .show()
      }

      "PlaybackStatus_ERROR" -> {
        Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT)
          .show()
      }
      "PlaybackStatus_IDLE", "PlaybackStatus_STOPPED" -> {
        // Idle and stopped hide the mini player and clear AppData.isPlaying, so onResume keeps the
        // player hidden afterwards.
        subPlayer!!.visibility = View.GONE
        AppData.isPlaying = false
      }
    }

    if (status == "PlaybackStatus_ERROR" ||
      status == "PlaybackStatus_PLAYING"
    ) {
      progressHud!!.dismiss()
    }

    // Every status other than playing, including unrelated strings, resets the button to the play
    // icon.
    playButton!!.setImageResource(
      if (status == "PlaybackStatus_PLAYING") {
        R.drawable.ic_action_pause
      } else {
        R.drawable.ic_action_play
      }
    )
  }

  override fun onStart() {
    super.onStart()  // Always call the superclass method first
    // Registration starts in onStart and ends in onStop, so statuses posted while the activity is
    // stopped never reach onEvent.
    EventBus.getDefault().register(this)
  }

  override fun onStop() {
    synchronized(EventBus.getDefault()) {
      EventBus.getDefault().unregister(this)
    }
    super.onStop()  // Always call the superclass method first
  }

  override fun onPause() {
    super.onPause()
    // A HUD opened by a loading status is closed on pause and reopens only on a later loading
    // status.
    if (progressHud!!.isShowing) {
      progressHud!!.dismiss()
    }
  }

  override fun onResume() {
    super.onResume()
    // The drawer highlight is reset to home on every resume, whatever fragment is on top.
    navigationView!!.setCheckedItem(R.id.nav_home)
    // When playback is flagged on resume, the stream keeps playing and the sub-player is refreshed
    // from the current station.
    if (AppData.isPlaying) {
      updateSubPlayer()
    } else {
      subPlayer!!.visibility = View.GONE
    }
  }

  override fun onStationSelected(station: Station) {
    // The station is stored before play and updateSubPlayer run, because updateSubPlayer reads
    // AppData.currentStation.
    AppData.currentStation = station
    radioManager!!.play(station.stream)
    updateSubPlayer()
  }

  override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.nav_home -> {
        val fragment = HomeFragment()
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, HomeFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(HomeFragment::class.java.simpleName)
          .commit()
      }
      R.id.favourites -> {
        val favouriteList: MutableList<Content> = ArrayList()
        // Each favourite id is added once, at its first match
        favourites@ for (favouriteId in FavouritesStore.getList("favorite_content")) {
          for (category in AppData.categories.list) {
            for (content in category.contents) {
              // Ids are stored as strings and parsed with toInt, which throws on a non-numeric
              // value. Ids with no matching content are skipped, and the list follows the stored
              // order. For example, stored ids 7 then 3 put content 7 first, even if content 3
              // sits in an earlier category.
              if (content.id == favouriteId.toInt()) {
                favouriteList.add(content)
                continue@favourites
              }
            }
          }
        }
        val fragment = ContentListFragment.newInstance(
          getString(R.string.favourite_title),
          favouriteList, true
        )
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, ContentListFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(ContentListFragment::class.java.simpleName)
          .commit()
      }
      R.id.nav_radio -> {
        val fragment = RadioFragment()
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, RadioFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(RadioFragment::class.java.simpleName)
          .commit()
      }
      R.id.categories -> {
        val fragment = CategoriesFragment()
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, CategoriesFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(CategoriesFragment::class.java.simpleName)
          .commit()
      }
      R.id.nav_latest_content -> {
        val fragment = ContentListFragment.newInstance(
          getString(R.string.latest_content_title),
          AppData.latestContent(), false
        )
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, ContentListFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(ContentListFragment::class.java.simpleName)
          .commit()
      }
      R.id.nav_most_view_content -> {
        val fragment = ContentListFragment.newInstance(
          getString(R.string.most_view_content_title),
          AppData.mostViewed ?: ArrayList(), false
        )
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, ContentListFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(ContentListFragment::class.java.simpleName)
          .commit()
      }
      R.id.nav_share -> {
        // Any exception from building or starting the share chooser is printed and swallowed, and
        // the user sees nothing.
        try {
          val i = Intent(Intent.ACTION_SEND)
          i.type = "text/plain"
          i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
          val appDescription = getString(R.string.share_app_description)
          i.putExtra(
            Intent.EXTRA_TEXT,
            "$appDescription https://play.google.com/store/apps/details?id=com.example.app"
          )
          startActivity(Intent.createChooser(i, getString(R.string.choose_share_option_title)))
        } catch (e:Exception){
          e.printStackTrace()
        }
      }
      R.id.rate_app -> {
        val appPackageName = "com.example.app"
        val appStoreLink = "https://play.google.com/store/apps/details?id=$appPackageName"
        // This opens the store listing for a fixed package name. If no app can handle the view
        // intent, a toast reports the error instead.
        val rateApp = Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink))
        try {
          startActivity(rateApp)
        } catch (e: ActivityNotFoundException) {
          Toast.makeText(this, getString(R.string.rate_app_error), Toast.LENGTH_LONG)
            .show()
          e.printStackTrace()
        }
      }
      R.id.more_apps -> {
        val moreAppsUrl = "https://catalog.example/developer"
        // A failure to open the page is handled the same way as rating: a long toast, plus the
        // stack trace printed.
        val moreAppsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsUrl))
        try {
          startActivity(moreAppsIntent)
        } catch (e: ActivityNotFoundException) {
          Toast.makeText(this, getString(R.string.more_apps_error), Toast.LENGTH_LONG)
            .show()
          e.printStackTrace()
        }
      }
      R.id.about_us -> {
        val fragment = AboutFragment()
        supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, AboutFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(AboutFragment::class.java.simpleName)
          .commit()
      }
    }
    // The drawer closes after every item, including ones that leave for another app, and returning
    // true marks the item as handled.
    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
    return true
  }

  fun updateSubPlayer() {
    // Nothing happens when no station has been chosen. Otherwise the title and a center-cropped
    // Glide thumbnail are filled in, and the bar is made visible.
    if (AppData.currentStation != null) {
      val currentStation = AppData.currentStation
      channelTitle!!.text = currentStation!!.name
      Glide.with(this)
        .load(Uri.parse(currentStation.image))
        .centerCrop()
        .into(channelThumbnail!!)
      if (subPlayer!!.visibility == View.GONE) {
        subPlayer!!.visibility = View.VISIBLE
      }
    }
  }

  fun setSubPlayer(subPlayer: View) {
    // Later show and hide calls from onEvent, onResume and updateSubPlayer all act on the view
    // passed here.
    this.subPlayer = subPlayer
  }

  override fun onDestroy() {
    super.onDestroy()
    // The whole process ends after destruction, so process-wide state such as
    // RadioManager.instance and AdManager.initialized starts fresh on the next launch.
    exitProcess(1)
  }

  companion object {
    const val DEFAULT_FLAG: Int = 0
  }
}
