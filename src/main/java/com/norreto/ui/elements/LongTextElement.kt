/*
 * Edits a Field as text in an EditText: initViews shows the value and disables editing for
 * readonly fields, and getFieldContent copies the typed text back.
 */
package com.norreto.ui.elements

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import com.norreto.R
import com.norreto.bo.Field

class LongTextElement(context: Context, root: ViewGroup, field: Field) :
  FieldElement<EditText>(context, root, R.layout.element_long_text, field) {

  override fun newInstance(field: Field): LongTextElement {
    // Uses the field it is given, which copyElement has already cleared.
    return LongTextElement(context, root, field)
  }

  override fun initViews() {
    view.setText(field.value)
    view.isEnabled = !field.isReadonly
  }

  /**
   * Writes the current text into field.value each time it is called.
   */
  override fun getFieldContent() = field.apply { value = view.text.toString() }
}
