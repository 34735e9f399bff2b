package com.norreto.util

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher where only onTextChanged needs a body.
 */
interface SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
