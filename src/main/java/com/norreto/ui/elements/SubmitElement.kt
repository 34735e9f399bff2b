/*
 * A button-backed field element that, unless the field is read-only, calls submitElements on tap
 * for SUBMIT fields and saveElements for SAVE fields. Other field types do nothing on tap.
 */
package com.norreto.ui.elements

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import com.norreto.R
import com.norreto.bo.Field
import com.norreto.bo.FieldType

class SubmitElement(context: Context, root: ViewGroup, field: Field,
                    val listener: SubmitListener) :
        FieldElement<Button>(context, root, R.layout.element_submit, field) {

    /**
     * The copy reuses the same context, root and listener.
     */
    override fun newInstance(field: Field): SubmitElement = SubmitElement(context, root, field, listener)

    override fun initViews() {
        if (!field.isReadonly) {
            view.setOnClickListener {
                if (field.type == FieldType.SUBMIT) {
                    listener.submitElements()
                }
                if (field.type == FieldType.SAVE) {
                    listener.saveElements()
                }
            }
        }
    }

    /**
     * Implemented by the element's owner to carry out submit and save.
     */
    interface SubmitListener {
        fun submitElements();
        fun saveElements();
    }

}
