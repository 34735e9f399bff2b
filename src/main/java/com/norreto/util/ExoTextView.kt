/*
 * Sets the Exo font from the app assets whenever the view is built, so each instance reads the
 * font file again.
 */
package com.norreto.util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView in the app's Exo font.
 */
class ExoTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(context.assets, "fonts/ExoRegular.otf")
    }
}
