/*
 * Shows a yes/no field as a title and two radio buttons from element_radio, and writes the choice
 * back into the same Field on request. initViews sets the buttons from the stored value and
 * disables them for read-only fields. getFieldContent maps the checked button back to "1", "0" or
 * an empty string.
 */
package com.norreto.ui.elements

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.norreto.R
import com.norreto.bo.Field

class RadioElement(context: Context, root: ViewGroup, field: Field): FieldElement<LinearLayout>(context, root, R.layout.element_radio, field) {

  lateinit var title: TextView
  lateinit var yes: RadioButton
  lateinit var no: RadioButton

  /**
   * The new instance gets the field it is given.
   */
  override fun newInstance(field: Field): RadioElement = RadioElement(context, root, field)

  override fun initViews() {
    title = view.invoke(R.id.tv_radio_fieldname)
    yes = view.invoke(R.id.rb_radio_yes)
    no = view.invoke(R.id.rb_radio_no)

    // Both buttons use the Exo font loaded from the app assets.
    val typeface = Typeface.createFromAsset(context.assets, "fonts/ExoRegular.otf")
    if(typeface != null) {
      yes.typeface = typeface
      no.typeface = typeface
    }

    title.text = field.fieldName

    // A value other than "1" or "0" leaves both buttons unchecked.
    if (field.value == "1") {
      yes.isChecked = true
    }
    if (field.value == "0") {
      no.isChecked = true
    }

    if(field.isReadonly){
      yes.isEnabled = false
      no.isEnabled = false
    }
  }

  override fun getFieldContent(): Field {

      // This writes the selection back onto the field. No selection stores an empty string.
      field.value = if(yes.isChecked) "1" else if (no.isChecked) "0" else ""
      return field
    }

}
