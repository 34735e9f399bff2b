/*
 * Builds a read-only row that shows one field's name and its value, inflated through the Element
 * base from the element_preview layout. The init block runs initViews at construction. initViews
 * fills in the name, then picks exactly one apply method by field type. Each apply method hides
 * whichever of the text or image views it does not use and formats the stored string for display.
 */
package com.norreto.ui.elements

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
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

class PreviewElement(context: Context, root: ViewGroup, val field: Field) : Element<LinearLayout>(context, root, R.layout.element_preview){

  lateinit var name: TextView
  lateinit var value: TextView
  lateinit var valueImage: ImageView

  init {
    initViews()
  }

  override fun initViews() {
    name = view.invoke(R.id.tv_element_preview_name)
    value = view.invoke(R.id.tv_element_preview_value)
    valueImage = view.invoke(R.id.iv_element_preview_image)

    name.text = field.fieldName

    // Every type not named here shows its raw string as plain text.
    when (field.type) {
      FieldType.TIME, FieldType.DATE, FieldType.DATETIME -> {
        applyDateTimeType()
      }

      FieldType.PHOTO, FieldType.SIGNATURE -> {
        applyPhotoType()
      }

      FieldType.RADIO -> {
        applyRadioType()
      }

      else -> {
        applyDefaultType()
      }
    }
  }

  private fun applyPhotoType() {
    value.visibility = View.GONE
    // The value is a file name resolved against the album storage directory; nothing is decoded
    // when it is empty or the file is absent.
    if (field.value.isNotEmpty()) {
      val file = File(getAlbumStorageDir(), field.value)
      if (file.exists()) {
        valueImage.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
      }
    }
    value.visibility = View.GONE
  }

  private fun applyRadioType() {
    valueImage.visibility = View.GONE
    // Only the exact string "1" reads as yes; "0", an empty string or anything else shows no.
    value.text = context.getString(if (field.value == "1") R.string.yes else R.string.no)
  }

  private fun applyDateTimeType() {
    valueImage.visibility = View.GONE
    val cal = Calendar.getInstance()

    // DATE/DATETIME values are epoch seconds, TIME values are seconds since midnight
    if (field.type == FieldType.DATE || field.type == FieldType.DATETIME) {
      // Multiplying by 1000 turns seconds into milliseconds; an empty or non-numeric value makes
      // toLong throw NumberFormatException.
      cal.timeInMillis = field.value.toLong() * 1000
    } else {
      // Example: 3725 seconds gives hour 3725 / 3600 = 1 and minute (3725 % 3600) / 60 = 2, shown
      // below as "01:02"; the date part of cal stays at the current day and is not displayed.
      cal.set(Calendar.HOUR_OF_DAY, field.value.toInt() / 3600)
      cal.set(Calendar.MINUTE, (field.value.toInt() % 3600) / 60)
    }

    val sb = StringBuilder()

    if (field.type == FieldType.DATE || field.type == FieldType.DATETIME) {
      // The format is year.long localized month name.day. For DATETIME, the time follows after a
      // space.
      sb.append("${cal.get(Calendar.YEAR)}" + "."
          + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + "."
          + "${cal.get(Calendar.DAY_OF_MONTH)}")
    }

    if (field.type == FieldType.TIME || field.type == FieldType.DATETIME) {
      val time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
      // The space only separates the time from a date already written, so TIME alone gets no
      // leading space.
      if (sb.isNotEmpty()) sb.append(" ")
      sb.append(time)
    }

    value.text = sb
  }

  private fun applyDefaultType() {
    valueImage.visibility = View.GONE
    value.text = field.value
  }

}
