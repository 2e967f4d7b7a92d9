/*
 * Holds the parsed catalogue in one shared object. load reads the bundled JSON, builds categories
 * and stations, and fixes the most-viewed order; later reads see whatever the last load set. Until
 * load runs, categories and stations are empty and mostViewed is null.
 */
package data

import android.content.Context
import models.*
import org.json.JSONArray
import org.json.JSONObject

object AppData {
  var isPlaying = false
  var currentStation: Station? = null
  var categories = Categories(emptyList())
  var mostViewed: List<Content>? = null
  var stations: List<Station> = emptyList()

  // Reads the bundled assets/data.json.
  fun load(context: Context) {
    val json = JSONObject(context.assets.open("data.json").bufferedReader().use { it.readText() })
    categories = Categories(json.getJSONArray("categories").objects().map { category ->
      Category(category.getString("name"), category.getJSONArray("contents").objects().map {
        Content(it.getInt("id"), it.getString("title"), it.getString("text"), it.getInt("views"))
      })
    })
    stations = json.getJSONArray("stations").objects().map {
      Station(it.getString("name"), it.getString("stream"), it.getString("image"))
    }
    mostViewed = allContent().sortedByDescending { it.views }
  }

  /**
   * A null id sorts as 0, so ids 3, null, 1 come out as 3, 1, null.
   */
  fun latestContent() = allContent().sortedByDescending { it.id ?: 0 }

  private fun allContent() = categories.list.flatMap { it.contents }

  private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
