/*
 * Inflates a lone EditText that serves as both input and parent view. It fills the EditText from
 * the Field, and getFieldContent copies the current text back into that same Field.
 */
package com.norreto.ui.elements

import android.content.Context
import android.view.View
import android.widget.EditText

import com.norreto.R
import com.norreto.bo.Field

class ShortTextField(context: Context, field: Field) : BaseElement(context, field) {
    lateinit var mEditText: EditText

    init {
        initView()
        setFieldParams()
    }

    private fun initView() {
        mEditText = inflater.inflate(R.layout.element_short_text, null, false) as EditText
        mEditText.isFocusableInTouchMode = true
        mEditText.requestFocus()
    }

    private fun setFieldParams() {
        mEditText.hint = field.fieldName
        // A nonempty stored value is applied later and wins over the default. With defaultValue
        // "N/A" and value "12", the box shows "12".
        if (field.autoFill) {
            mEditText.setText(field.defaultValue)
        }
        mEditText.visibility = viewVisibility
        if (field.isReadonly) {
            mEditText.isEnabled = false
        }
        field.currentlyVisible = mEditText.visibility == View.VISIBLE
        if(field.value.isEmpty()) return
        mEditText.setText(field.value)
    }

    override fun copyElement(): BaseElement {
        val field = field.copy()
        // The copy has an empty value, so with autoFill it shows only the default text.
        field.isClonable = false
        field.value = ""
        return ShortTextField(context, field)
    }

    override fun getFieldContent(): Field {
        field.value = mEditText.text.toString()
        return field
    }

    override fun getParentView() = mEditText
}
