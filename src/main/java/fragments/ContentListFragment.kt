/*
 * Renders a titled list of content rows, each with a favourite checkbox stored through
 * FavouritesStore. Title and items come from the arguments that newInstance packs, unless a
 * subclass overrides them. A newly checked id is appended, so the stored order follows the order
 * of marking.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tordenor.comoverfutbolenvivoyendirecto.R
import data.FavouritesStore
import models.Content

open class ContentListFragment : Fragment() {

  // HomeFragment overrides both, as MainActivity builds it without arguments.
  open fun title() = requireArguments().getString("title")!!

  @Suppress("UNCHECKED_CAST", "DEPRECATION")
  open fun items() = requireArguments().getSerializable("list") as List<Content>

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ) = listScreen(inflater, container, title()) { list ->
    val marked = FavouritesStore.getList(FAVOURITE_CONTENT)
    for (content in items()) {
      val row = inflater.inflate(R.layout.row_content, list, false)
      row.findViewById<TextView>(R.id.content_title).text = content.title
      row.findViewById<TextView>(R.id.content_text).text = content.text
      val id = content.id.toString()
      val favourite = row.findViewById<CheckBox>(R.id.favourite)
      favourite.isChecked = id in marked
      favourite.setOnCheckedChangeListener { _, checked ->
        val ids = FavouritesStore.getList(FAVOURITE_CONTENT) - id
        FavouritesStore.saveList(FAVOURITE_CONTENT, if (checked) ids + id else ids)
        // The favourites list shows only marked content.
        if (!checked && arguments?.getBoolean("favourites") == true) list.removeView(row)
      }
      list.addView(row)
    }
  }

  companion object {
    private const val FAVOURITE_CONTENT = "favorite_content"

    fun newInstance(title: String, list: List<Content>, favourites: Boolean) =
      ContentListFragment().apply {
        arguments = Bundle().apply {
          putString("title", title)
          // Copied into an ArrayList because putSerializable needs a Serializable, which the List
          // interface is not.
          putSerializable("list", ArrayList(list))
          putBoolean("favourites", favourites)
        }
      }
  }
}
