package data

import android.content.Context
import android.content.SharedPreferences

object FavouritesStore {
  private lateinit var preferences: SharedPreferences

  fun init(context: Context) {
    preferences = context.getSharedPreferences("favourites", Context.MODE_PRIVATE)
  }

  // A list is kept as one comma-joined string, so the order of marking stays.
  fun getList(key: String) =
    preferences.getString(key, "")!!.split(",").filter { it.isNotEmpty() }

  fun saveList(key: String, list: List<String>) {
    preferences.edit().putString(key, list.joinToString(",")).apply()
  }
}
