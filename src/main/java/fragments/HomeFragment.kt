/*
 * Lists all content, newest first, under the home title, without reading arguments.
 */
package fragments

import com.tordenor.comoverfutbolenvivoyendirecto.R
import data.AppData

class HomeFragment : ContentListFragment() {
  override fun title() = getString(R.string.home_title)

  override fun items() = AppData.latestContent()
}
