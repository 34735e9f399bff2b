/*
 * Inflates the element_preview layout without a parent and fills it with one field's name and
 * formatted value, leaving the root view in mParent for the caller to attach. All the work happens
 * once, in initView, which runs from init. Photo and signature fields show a bitmap loaded from
 * album storage and hide the text. Every other type hides the image and writes text formatted for
 * its type. Unlike PreviewElement, it takes TIME values as ready-made text and appends a colon to
 * the name.
 */
package com.norreto.ui.elements

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norreto.R
import com.norreto.bo.Field
import com.norreto.bo.FieldType
import com.norreto.util.getAlbumStorageDir
import java.io.File
import java.util.Calendar
import java.util.Locale

class PreviewField(private val context: Context, private val mField: Field) {

    lateinit var mParent: LinearLayout
    lateinit var mNameTextView: TextView
    lateinit var mValueTextView: TextView
    lateinit var mValueImageView: ImageView

    init {
        initView()
    }

    private fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        // Passing null as root with attachToRoot false leaves the row unattached, so it only
        // appears once a caller adds mParent to a container.
        mParent = layoutInflater.inflate(R.layout.element_preview, null, false) as LinearLayout
        mNameTextView = mParent.findViewById<TextView>(R.id.tv_element_preview_name)
        mNameTextView.setText(mField.fieldName + ":")
        mValueTextView = mParent.findViewById(R.id.tv_element_preview_value)
        mValueImageView = mParent.findViewById(R.id.iv_element_preview_image)

        if (mField.type == FieldType.PHOTO || mField.type == FieldType.SIGNATURE) {
            // An empty value hides the image view, while a file name that does not exist keeps the
            // view visible with no bitmap set.
            if (mField.value != null && mField.value.length != 0) {
                val file = File(getAlbumStorageDir(), mField.value)
                if (file.exists()) {
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    mValueImageView.setImageBitmap(bitmap)
                }
            } else {
                mValueImageView.visibility = View.GONE
            }
            mValueTextView.visibility = View.GONE
        } else {
            when (mField.type) {
                FieldType.TIME -> {
                    // The value is already "HH:mm", as TimeField writes it.
                    mValueTextView.text = mField.value
                }
                FieldType.DATE -> {
                    // The value holds seconds since the epoch.
                    val cal = Calendar.getInstance()
                    // Multiplying by 1000 turns seconds into milliseconds; an empty or non-numeric
                    // value throws NumberFormatException here.
                    cal.timeInMillis = mField.value.toLong() * 1000
                    // Year, month and day are read in the default time zone, and the month name in
                    // the default locale; for example, 86400 in UTC with English gives
                    // "1970.January.2. ", trailing space included.
                    var sb = "${cal.get(Calendar.YEAR)}." +
                            cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + "." +
                            "${cal.get(Calendar.DAY_OF_MONTH)}" + ". "
                    mValueTextView.text = sb
                }
                FieldType.DATETIME -> {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = mField.value.toLong() * 1000
                    var sb = "${cal.get(Calendar.YEAR)}." +
                            cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + "." +
                            "${cal.get(Calendar.DAY_OF_MONTH)}" + ". "

                    // The time follows the date text directly after its trailing ". "; for
                    // example, 90061 in UTC with English gives "1970.January.2. 01:01".
                    val time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
                    sb += time

                    mValueTextView.text = sb
                }
                FieldType.RADIO -> {
                    // Only the exact string "1" shows yes; anything else, the empty string
                    // included, shows no.
                    if (mField.value == "1") {
                        mValueTextView.setText(context.getString(R.string.yes))
                    } else {
                        mValueTextView.setText(context.getString(R.string.no))
                    }
                }
                else -> {
                    mValueTextView.setText(mField.value)
                }
            }
            mValueImageView.visibility = View.GONE
        }
    }
}
