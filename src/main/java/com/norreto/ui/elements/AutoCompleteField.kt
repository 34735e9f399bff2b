package com.norreto.ui.elements

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import com.norreto.R
import com.norreto.bo.Field

class AutoCompleteField(context: Context, field: Field) : BaseElement(context, field) {

    lateinit var mAutoCompleteTextView: AutoCompleteTextView


    /**
     * initView must run first because setFieldParams reads the lateinit view, which throws if it
     * is not yet inflated.
     */
    init {
        initView()
        setFieldParams()
    }

    private fun initView() {
        // Inflated without a parent, so the layout's root must itself be an AutoCompleteTextView
        // for this cast to hold.
        mAutoCompleteTextView = inflater.inflate(R.layout.element_autocomplete, null, false) as AutoCompleteTextView
        mAutoCompleteTextView.isFocusableInTouchMode = true

        mAutoCompleteTextView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View, position: Int, id: Long) {
                val manager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(itemView.getWindowToken(), 0)
            }
        }

    }

    //
    // Sets the parameters of the autocomplete field
    //
    private fun setFieldParams() {

        //
        // Set the field hint
        //
        mAutoCompleteTextView.hint = field.fieldName

        //
        // If there is autofill enabled, use the default value
        //
        if (field.autoFill) {
            // The default value shows first. A non-empty stored value replaces it after the delay
            // below.
            mAutoCompleteTextView.setText(field.defaultValue)
        }

        //
        // Check the visibility of the field
        // and apply on the element's view
        //
        mAutoCompleteTextView.visibility = viewVisibility

        //
        // Check if this is a readonly field
        // and apply on the view
        //
        // This only ever disables the view; nothing here re-enables it.
        if (field.isReadonly) {
            mAutoCompleteTextView.isEnabled = false
        }

        //
        // Check if this field is currently visible
        //
        field.currentlyVisible = mAutoCompleteTextView.visibility == View.VISIBLE

        //
        // If the field already has a value, show it after a short delay
        //
        if (field.value.length > 0)
            // Applied 500 ms later. Calling getFieldContent before then reads whatever text the
            // view holds at that moment.
            mAutoCompleteTextView.postDelayed({
                mAutoCompleteTextView.setText(field.value)
            }, 500)

        //
        // Set the available suggestions, if there are any
        //
        if (field.suggests.values.isNotEmpty()) {
            // With no suggestions no adapter is set, so no dropdown appears.
            val adapter: ArrayAdapter<String> = ArrayAdapter(context, android.R.layout.simple_list_item_activated_1, field.suggests.values)
            mAutoCompleteTextView.setAdapter(adapter)
        }

    }


    //
    // Creates a new element bound to a copy of the field,
    // marked as not clonable and with an empty value
    //
    override fun copyElement(): BaseElement {
        val copyData = field.copy()
        copyData.isClonable = false
        copyData.value = ""
        return AutoCompleteField(context, copyData)
    }

    //
    // Returns the content of the field associated with the element
    //
    override fun getFieldContent(): Field {
        field.value = mAutoCompleteTextView.text.toString()
        return field
    }

    //
    // Returns the inflated view of the specific autocomplete field
    //
    override fun getParentView(): AutoCompleteTextView {
        return mAutoCompleteTextView
    }

}
