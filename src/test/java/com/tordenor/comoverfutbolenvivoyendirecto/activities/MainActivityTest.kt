/*
 * Robolectric tests that drive MainActivity through its handlers and views, covering its screens,
 * favourites, radio player, sharing, store links and exit flow. setUp launches a fresh activity
 * for every test. Fragment transactions and the shadow media player's asynchronous prepare only
 * run when the main looper is idled, hence the idle calls. Helpers read the rows of the topmost
 * fragment, so assertions compare the visible row texts.
 */
package com.tordenor.comoverfutbolenvivoyendirecto.activities

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.appcompat.widget.Toolbar
import ads.AdManager
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.navigation.NavigationView
import com.tordenor.comoverfutbolenvivoyendirecto.R
import com.tordenor.comoverfutbolenvivoyendirecto.player.RadioManager
import config.Config
import data.*
import fragments.*
import models.Station
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource.toDataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Every controller launched, so tearDown can unregister each activity, including the second one
   * that radioEntriesFollowConfig starts.
   */
  private val launched = ArrayList<ActivityController<MainActivity>>()
  private lateinit var activity: MainActivity
  /**
   * Home rows in descending id order, as HomeFragment lists them.
   */
  private val newest = listOf("Apps de ligas", "TV de pago", "Carruseles", "Webs oficiales", "TV abierta")

  @Before
  fun setUp() {
    // These objects live as long as the JVM, so values left by an earlier test are reset before
    // launch.
    AppData.isPlaying = false
    RadioManager.instance = null
    Config.enabled = true
    for (name in listOf("gol", "onda")) {
      // Registers these stream URLs with the shadow player so setDataSource accepts them and
      // prepare completes on idle.
      ShadowMediaPlayer.addMediaInfo(toDataSource("https://radio.example/$name"), MediaInfo())
    }
    launch()
  }

  // The bus outlives a test, and onDestroy would end the JVM: the activities only unregister.
  @After
  fun tearDown() = launched.map { it.get() }.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }

  private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
    activity = it.get()
    launched.add(it)
    idle()
  }

  private fun idle() = shadowOf(getMainLooper()).idle()

  private fun nav(id: Int) {
    activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
    idle()
  }

  private fun top() = activity.supportFragmentManager.fragments.last()

  /**
   * Counting starts at child 1, so the list's first child is not taken as a row.
   */
  private fun rows() = top().requireView().findViewById<LinearLayout>(R.id.list).let { list -> (1 until list.childCount).map { list.getChildAt(it) } }

  /**
   * Content rows have a content_title view; name rows and the about text are TextViews themselves.
   */
  private fun names() = rows().map { (it.findViewById(R.id.content_title) ?: it as TextView).text.toString() }

  private fun screen(id: Int) = nav(id).let { names() }

  private fun mark(row: Int) = rows()[row].findViewById<CheckBox>(R.id.favourite).performClick()

  private fun string(id: Int) = activity.getString(id)

  private fun view(id: Int) = activity.findViewById<View>(id)

  private fun tap(id: Int) = view(id).performClick()

  private fun icon() = shadowOf((view(R.id.playTrigger) as ImageView).drawable).createdFromResId

  private fun channel() = (view(R.id.channel_title) as TextView).text

  @Test
  fun launchShowsToolbarHomeAndBanner() {
    assertEquals(string(R.string.app_name), activity.findViewById<Toolbar>(R.id.toolbar).title)
    assertTrue(top() is HomeFragment)
    assertEquals(newest, names())
    assertTrue(activity.findViewById<FrameLayout>(R.id.adView).getChildAt(0) is AdView)
  }

  @Test
  fun homeItemAddsHome() {
    nav(R.id.nav_home)
    assertTrue(top() is HomeFragment)
    // Expects launch to leave one back-stack entry, so selecting Home adds a second one.
    assertEquals(2, activity.supportFragmentManager.backStackEntryCount)
  }

  @Test
  fun categoryTapListsItsContent() {
    assertEquals(listOf("Televisión", "Internet", "Radio"), screen(R.id.categories))
    // Row 1 is Internet, whose contents appear in data order, not sorted.
    rows()[1].performClick()
    idle()
    assertEquals(listOf("Webs oficiales", "Apps de ligas"), names())
  }

  @Test
  fun latestContentIsNewestFirst() = assertEquals(newest, screen(R.id.nav_latest_content))

  @Test
  fun mostViewedIsMostViewsFirst() = assertEquals(
    listOf("TV de pago", "Apps de ligas", "TV abierta", "Carruseles", "Webs oficiales"),
    screen(R.id.nav_most_view_content)
  )

  @Test
  fun favouritesShowExactlyTheMarkedContent() {
    // Marks home rows 1 to 3, then unmarks row 2, leaving TV de pago and Webs oficiales marked.
    mark(1)
    mark(2)
    mark(3)
    mark(2)
    assertEquals(listOf("TV de pago", "Webs oficiales"), screen(R.id.favourites))
    // Unchecking on the favourites screen removes the row at once.
    mark(0)
    assertEquals(listOf("Webs oficiales"), names())
    FavouritesStore.init(activity)
    // Only the id of Webs oficiales, 2, remains stored.
    assertEquals(listOf("2"), FavouritesStore.getList("favorite_content"))
  }

  @Test
  fun radioPlaysTheTappedStation() {
    // Opening radio from the toolbar and then from the drawer stacks two RadioFragments.
    activity.onOptionsItemSelected(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.radio))
    assertEquals(listOf("Radio Gol", "Onda Deportiva"), screen(R.id.nav_radio))
    assertEquals(2, activity.supportFragmentManager.fragments.count { it is RadioFragment })
    rows()[1].performClick()
    // Idling lets the asynchronous prepare finish, and its callback sets isPlaying.
    idle()
    assertTrue(AppData.isPlaying)
    assertEquals(View.VISIBLE, view(R.id.sub_player).visibility)
    assertEquals("Onda Deportiva", channel())
  }

  @Test
  fun radioEntriesFollowConfig() {
    // A second activity launched with Config.enabled false should show neither radio entry.
    Config.enabled = false
    launch()
    assertNull(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_radio))
    assertEquals(0, activity.findViewById<Toolbar>(R.id.toolbar).menu.size())
  }

  @Test
  fun subPlayerPausesResumesStopsAndReplays() {
    activity.onStationSelected(AppData.stations[0])
    idle()
    // The first tap pauses and shows the play icon; the second resumes.
    tap(R.id.playTrigger)
    assertEquals(R.drawable.ic_action_play, icon())
    tap(R.id.playTrigger)
    assertEquals(R.drawable.ic_action_pause, icon())
    tap(R.id.stopTrigger)
    assertEquals(View.GONE, view(R.id.sub_player).visibility)
    // After stop no player remains, so play restarts the current station, which needs another idle
    // to prepare.
    tap(R.id.playTrigger)
    idle()
    assertTrue(AppData.isPlaying)
    assertEquals(View.VISIBLE, view(R.id.sub_player).visibility)
  }

  @Test
  fun statusEventsDriveHudAndToast() {
    activity.onStationSelected(AppData.stations[0])
    // Expects the loading status to open the HUD before prepare completes and playing to close it.
    val hud = ShadowDialog.getLatestDialog()
    assertEquals(string(R.string.loading_title), shadowOf(hud).title)
    assertTrue(hud.isShowing)
    idle()
    assertFalse(hud.isShowing)
    assertEquals(R.drawable.ic_action_pause, icon())
    // Using this URL as a data source throws IOException, which play catches and reports as an
    // error.
    ShadowMediaPlayer.addException(toDataSource("https://radio.example/rota"), IOException())
    activity.onStationSelected(Station("Rota", "https://radio.example/rota", ""))
    assertFalse(hud.isShowing)
    assertEquals(string(R.string.no_stream), ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun shareSendsAppNameAndText() {
    nav(R.id.nav_share)
    @Suppress("DEPRECATION")
    val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(string(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT))
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(string(R.string.share_app_description)))
  }

  @Test
  fun storeLinksOpenOrToast() {
    for ((item, error) in mapOf(R.id.rate_app to R.string.rate_app_error, R.id.more_apps to R.string.more_apps_error)) {
      // With checking off, startActivity succeeds without a matching activity. With it on, it
      // throws ActivityNotFoundException, which should give the error toast.
      shadowOf(activity.application).checkActivities(false)
      nav(item)
      assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
      shadowOf(activity.application).checkActivities(true)
      nav(item)
      assertEquals(string(error), ShadowToast.getTextOfLatestToast())
    }
  }

  @Test
  fun aboutShowsTheAboutText() = assertEquals(listOf(string(R.string.about_text)), screen(R.id.about_us))

  @Test
  fun backPopsThenAsksToExitWithTheQueuedAd() {
    nav(R.id.nav_home)
    activity.onBackPressed()
    idle()
    assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    activity.onBackPressed()
    assertEquals(View.VISIBLE, view(R.id.confirmExitLayout).visibility)
    tap(R.id.btnCancelExit)
    assertEquals(View.GONE, view(R.id.confirmExitLayout).visibility)
    // Queues an ad by hand, since the AdLoader built here never delivers one.
    AdManager.nativeAds.add(NativeAd(headline = "Gol TV", callToAction = "Instalar"))
    AdManager.nativeAdAvailable = true
    activity.onBackPressed()
    val ad = view(R.id.frame_exit_native_ad)
    assertEquals("Gol TV", ad.findViewById<TextView>(R.id.ad_headline).text)
    assertEquals("Instalar", ad.findViewById<TextView>(R.id.ad_call_to_action).text)
    // The ad has no body or icon, so the body is hidden but keeps its space, while the icon is
    // removed.
    assertEquals(View.INVISIBLE, ad.findViewById<View>(R.id.ad_body).visibility)
    assertEquals(View.GONE, ad.findViewById<View>(R.id.ad_app_icon).visibility)
    tap(R.id.btnExit)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun resumeWhilePlayingKeepsPlayingAndRefreshesSubPlayer() {
    activity.onStationSelected(AppData.stations[0])
    idle()
    AppData.currentStation = AppData.stations[1]
    // Moves the first activity to the background and back while playing, after switching the
    // current station to the second one.
    launched[0].pause().stop().start().resume()
    assertTrue(AppData.isPlaying)
    assertEquals(View.VISIBLE, view(R.id.sub_player).visibility)
    assertEquals("Onda Deportiva", channel())
  }
}
