/*
 * Click handlers for the player and exit controls. Play toggles pause or restarts the current
 * station, and stop ends playback. The exit pair either finishes the activity or hides the
 * confirmation layout.
 */
package listeners

import android.app.Activity
import android.view.View
import com.tordenor.comoverfutbolenvivoyendirecto.activities.MainActivity
import com.tordenor.comoverfutbolenvivoyendirecto.player.RadioManager
import data.AppData

class PlayClickListener(private val activity: MainActivity) : View.OnClickListener {
  override fun onClick(v: View) {
    // After a stop no player is left, so the current station starts again.
    if (RadioManager.instance?.togglePause() != true) {
      // With no current station, the tap does nothing.
      AppData.currentStation?.let { activity.onStationSelected(it) }
    }
  }
}

class StopClickListener(activity: MainActivity) : View.OnClickListener {
  override fun onClick(v: View) {
    // Does nothing when no RadioManager instance is set.
    RadioManager.instance?.stop()
  }
}

class ExitClickListener(private val activity: Activity) : View.OnClickListener {
  override fun onClick(v: View) {
    activity.finish()
  }
}

class CancelExitClickListener(private val layout: View) : View.OnClickListener {
  override fun onClick(v: View) {
    layout.visibility = View.GONE
  }
}
