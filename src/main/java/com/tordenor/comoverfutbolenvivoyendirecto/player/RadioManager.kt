/*
 * Wraps at most one MediaPlayer. play releases any earlier player, prepares the new stream
 * asynchronously and starts it only once preparation completes. stop, a player error and a failed
 * setup all release the player and leave the field null. togglePause reports that null as false,
 * so callers know nothing is left to resume.
 */
package com.tordenor.comoverfutbolenvivoyendirecto.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import data.AppData
import org.greenrobot.eventbus.EventBus

// Plays one stream at a time and posts its status to MainActivity on EventBus.
class RadioManager(private val context: Context) {
  private var player: MediaPlayer? = null

  fun play(url: String) {
    release()
    post("PlaybackStatus_LOADING")
    val mediaPlayer = MediaPlayer()
    player = mediaPlayer
    mediaPlayer.setOnPreparedListener {
      it.start()
      AppData.isPlaying = true
      post("PlaybackStatus_PLAYING")
    }
    mediaPlayer.setOnErrorListener { _, _, _ -> fail() }
    mediaPlayer.setOnCompletionListener { post("PlaybackStatus_IDLE") }
    try {
      mediaPlayer.setDataSource(context, Uri.parse(url))
      mediaPlayer.prepareAsync()
    } catch (e: Exception) {
      fail()
    }
  }

  fun stop() {
    release()
    post("PlaybackStatus_STOPPED")
  }

  // Pauses or resumes; false when a stop or an error left no player.
  fun togglePause(): Boolean {
    val mediaPlayer = player ?: return false
    if (mediaPlayer.isPlaying) {
      mediaPlayer.pause()
      post("PlaybackStatus_PAUSED")
    } else {
      mediaPlayer.start()
      post("PlaybackStatus_PLAYING")
    }
    return true
  }

  private fun fail(): Boolean {
    release()
    post("PlaybackStatus_ERROR")
    // Returning true tells MediaPlayer the error is handled, so the completion listener is not
    // called as well.
    return true
  }

  private fun release() {
    player?.release()
    player = null
  }

  private fun post(status: String) = EventBus.getDefault().post(status)

  companion object {
    var instance: RadioManager? = null
  }
}
