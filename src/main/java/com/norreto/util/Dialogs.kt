package com.norreto.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.norreto.R

/**
 * Shows a message with an OK button; action runs when OK is pressed.
 */
fun showAlertDialog(context: Context, message: String, title: String? = null, action: (() -> Unit)? = null) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> action?.invoke() }
        .show()
}

/**
 * Returns true when online; otherwise shows the no-internet alert and returns false.
 */
fun showNoInternetDialog(context: Context): Boolean {
    if (isConnected(context)) return true
    showAlertDialog(context, context.getString(R.string.not_connected), context.getString(R.string.alert))
    return false
}

fun Fragment.hideKeyboard() {
    val view = view ?: return
    (activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
