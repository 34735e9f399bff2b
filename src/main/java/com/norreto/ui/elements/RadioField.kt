/*
 * Builds a yes/no question from an inflated layout with a title and two radio buttons, and stores
 * the answer in its Field as "1" for Yes or "0" for No. The constructor sets up the views, then
 * applies the field's state, then attaches the listeners. Because the listeners are attached last,
 * the initial checks taken from the field fire none of them. copyElement builds a fresh element
 * from a copy of the field whose value is empty.
 */
package com.norreto.ui.elements

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.norreto.R
import com.norreto.bo.Field

class RadioField(context: Context, field: Field) : BaseElement(context, field) {
    lateinit var mParent: LinearLayout
    lateinit var mTitleText: TextView
    lateinit var mYesButton: RadioButton
    lateinit var mNoButton: RadioButton


    init {
        initView()
        setFieldParams()
        initActions()
    }

    private fun initView() {
        mParent = inflater.inflate(R.layout.element_radio, null, false) as LinearLayout
        mTitleText = mParent.findViewById(R.id.tv_radio_fieldname)
        mYesButton = mParent.findViewById(R.id.rb_radio_yes)
        mNoButton = mParent.findViewById(R.id.rb_radio_no)
        val typeface = Typeface.createFromAsset(context.assets, "fonts/ExoRegular.otf")
        if (typeface != null) {
            mYesButton.typeface = typeface
            mNoButton.typeface = typeface
        }
    }

    private fun setFieldParams() {
        mTitleText.text = field.fieldName
        // Yes is the default. Only a value of "0", or an empty value with autoFill and a default
        // of "0", switches to No, so a value such as "2" still shows Yes.
        mYesButton.isChecked = true
        mNoButton.isChecked = false
        mParent.visibility = viewVisibility
        if (field.isReadonly) {
            mYesButton.isEnabled = false
            mNoButton.isEnabled = false
        }
        // Records whether the row is shown, based on viewVisibility from BaseElement.
        field.currentlyVisible = mParent.visibility == View.VISIBLE
        if (field.value.isNotEmpty()) {
            if (field.value == "0") {
                mYesButton.isChecked = false
                mNoButton.isChecked = true
            }
        } else if (field.autoFill) {
            if (field.defaultValue.isNotEmpty() && field.defaultValue == "0") {
                mYesButton.isChecked = false
                mNoButton.isChecked = true
            }
        }
    }

    private fun initActions() {
        // Each listener clears the other button. The unchecked button's listener then fires with
        // isChecked false and does nothing, so the two never loop.
        mYesButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mNoButton.isChecked = false
            }
        }
        mNoButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mYesButton.isChecked = false
            }
        }
    }

    override fun copyElement(): BaseElement {
        val field = field.copy()
        // The copy cannot be cloned again and starts unanswered, so the constructor falls back to
        // autoFill or the Yes default.
        field.isClonable = false
        field.value = ""
        return RadioField(context, field)
    }

    override fun getFieldContent(): Field {
        // Mutates and returns the same Field instance rather than a copy.
        field.value = if (mYesButton.isChecked) "1" else "0"
        return field
    }

    override fun getParentView() = mParent
}
