package com.norreto.ui.elements

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import com.norreto.R
import com.norreto.bo.Field

class AutoCompleteElement(context: Context, root: ViewGroup, field: Field) : FieldElement<AutoCompleteTextView>(context, root, R.layout.element_autocomplete, field) {

    /**
     * Built from the field's suggestions when initViews reads it; a stored property would still be
     * unset then, as initViews runs from the superclass constructor. An empty list still gives an
     * adapter, just with no rows.
     */
    val adapter: ArrayAdapter<String> get() =
            ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, this.field.suggests.values)

    override fun newInstance(field: Field): AutoCompleteElement {
        return AutoCompleteElement(context, root, field)
    }

    override fun initViews() {

        view.isFocusableInTouchMode = true
        view.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View, position: Int, id: Long) {
                // Hides the soft keyboard once a suggestion is picked, using the picked row's
                // window token.
                val manager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(itemView.getWindowToken(), 0)
            }
        }
        view.hint = field.fieldName
        if (field.isReadonly) {
            view.isEnabled = false
        }
        if (field.value.length > 0) {
            // Runs 300 ms later, after the adapter below is attached. Until then the text is
            // empty, so getFieldContent would store an empty value.
            view.postDelayed(
                    object : Runnable {
                        override fun run() {
                            //Show the stored value in the view
                            view.setText(field.value)
                        }
                    }, 300)
        }
        view.setAdapter(adapter)
    }

    override fun getFieldContent(): Field {
        field.value = view.text.toString()
        return field
    }

}
