/*
 * Builds the shared list screens. listScreen inflates the common layout, sets the title and hands
 * the list to a caller to fill; addNameRow appends a tappable one-line row. The categories screen
 * opens a content list for the tapped category on top of itself. The radio screen passes the
 * tapped station to the host activity, and the about screen shows a single text view.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import callbacks.StationListener
import com.tordenor.comoverfutbolenvivoyendirecto.R
import data.AppData

// Every list screen shares one layout: a title line over its rows.
internal fun listScreen(
  inflater: LayoutInflater, container: ViewGroup?, title: String, fill: (LinearLayout) -> Unit
): View {
  val view = inflater.inflate(R.layout.fragment_list, container, false)
  view.findViewById<TextView>(R.id.title).text = title
  fill(view.findViewById(R.id.list))
  return view
}

private fun LinearLayout.addNameRow(name: String, onTap: () -> Unit) {
  val row = LayoutInflater.from(context)
    .inflate(android.R.layout.simple_list_item_1, this, false) as TextView
  row.text = name
  row.setOnClickListener { onTap() }
  addView(row)
}

class CategoriesFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ) = listScreen(inflater, container, getString(R.string.categories_title)) { list ->
    for (category in AppData.categories.list) {
      list.addNameRow(category.name) {
        val fragment = ContentListFragment.newInstance(category.name, category.contents, false)
        // add rather than replace keeps the categories screen underneath, and the back-stack entry
        // lets Back remove the content list and show it again.
        requireActivity().supportFragmentManager
          .beginTransaction()
          .add(R.id.container_fragment, fragment, ContentListFragment::class.java.simpleName)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .addToBackStack(ContentListFragment::class.java.simpleName)
          .commit()
      }
    }
  }
}

class RadioFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ) = listScreen(inflater, container, getString(R.string.radio_title)) { list ->
    for (station in AppData.stations) {
      // The host activity must implement StationListener, or the tap throws ClassCastException.
      list.addNameRow(station.name) {
        (requireActivity() as StationListener).onStationSelected(station)
      }
    }
  }
}

class AboutFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ) = listScreen(inflater, container, getString(R.string.about_title)) { list ->
    list.addView(TextView(list.context).apply { setText(R.string.about_text) })
  }
}
