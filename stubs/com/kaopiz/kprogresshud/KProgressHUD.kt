// Stand-in for KProgressHUD, which no registry here serves: a plain dialog with a spinner, titled
// with its label, with only the members that the app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class KProgressHUD(context: Context) {
  private val dialog = Dialog(context)

  init {
    dialog.setContentView(ProgressBar(context))
    dialog.setCancelable(false)
  }

  val isShowing get() = dialog.isShowing

  fun setLabel(label: String) = apply { dialog.setTitle(label) }

  fun show() = apply { dialog.show() }

  fun dismiss() = dialog.dismiss()
}
