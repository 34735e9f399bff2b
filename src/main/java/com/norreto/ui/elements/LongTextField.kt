/*
 * Builds a multi-line text input for a Field from an inflated EditText. The init block inflates
 * the view first and only then applies the field's hint, default, visibility, read-only flag and
 * stored value. getFieldContent copies the typed text into the same Field object and returns it.
 * copyElement creates a new element on a copied field whose value is cleared.
 */
package com.norreto.ui.elements

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import com.norreto.R
import com.norreto.bo.Field

/***
 * Long text field
 */
@SuppressLint("ViewConstructor")
class LongTextField(context: Context, field: Field) :
    BaseElement(context, field) {

    lateinit var mEditText: EditText

    /**
     * setFieldParams reads the lateinit mEditText, so initView must run before it.
     */
    init {
        initView()
        setFieldParams()
    }



    override fun getParentView() = mEditText

    override fun copyElement(): BaseElement {
        val copyData = field.copy()
        copyData.isClonable = false
        // With the value cleared, the new element's setFieldParams skips the stored-value step and
        // shows only the default, and only when autoFill is set.
        copyData.value = ""
        return LongTextField(context, copyData)
    }

    override fun getFieldContent(): Field {
            // This mutates the element's own field rather than a copy, so callers holding that
            // Field see the new text.
            field.value = mEditText.text.toString()
            return field
        }



    private fun initView() {
        mEditText = inflater.inflate(R.layout.element_long_text, null, false) as EditText
        mEditText.isFocusableInTouchMode = true
        mEditText.requestFocus()
    }

    private fun setFieldParams() {
        // set hint
        mEditText.hint = field.fieldName

        // set default value and visibility
        if (field.autoFill) mEditText.setText(field.defaultValue)
        mEditText.visibility = viewVisibility

        //Readonly
        if (field.isReadonly) mEditText.isEnabled = false
        // This reflects only viewVisibility; a read-only field that is visible still counts as
        // visible.
        field.currentlyVisible = mEditText.visibility == View.VISIBLE

        // The stored value is applied after the autoFill default, so it wins: a default of "N/A"
        // with a value of "abc" shows "abc".
        if(!field.value.isNullOrEmpty())
            mEditText.setText(field.value)
    }


}
