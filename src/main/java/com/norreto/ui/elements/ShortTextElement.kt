/*
 * Shows a single-line text input, built by FieldElement from the short text layout. It is filled
 * from the field's name as hint and its stored value, and it writes the typed text back on
 * getFieldContent.
 */
package com.norreto.ui.elements

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText

import com.norreto.R
import com.norreto.bo.Field

class ShortTextElement(context: Context, root: ViewGroup, field: Field) :
    FieldElement<EditText>(context, root, R.layout.element_short_text, field) {

    override fun newInstance(field: Field) = ShortTextElement(context, root, field)

    override fun initViews() {
        view.hint = field.fieldName
        view.setText(field.value)
        if (field.isReadonly)
            view.isEnabled = false
        view.isFocusableInTouchMode = true
        // Focus is requested 200 ms after setup through the view's message queue.
        view.postDelayed({view.requestFocus()}, 200)
    }

    override fun getFieldContent(): Field {
        field.value = view.text.toString()
        return field
    }

}
