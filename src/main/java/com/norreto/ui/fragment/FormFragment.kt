/*
 * Shows a form for a schema, taking the schema and a form id from the arguments bundle that
 * newInstance fills. Once the view exists, it shows the schema name and loads the form.
 * FormManager.renderForm then either supplies a view for the scroll container or leads to an error
 * dialog that goes back to the schema screen.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ScrollView

import com.norreto.R
import com.norreto.bl.FormListener
import com.norreto.bl.FormManager
import com.norreto.bo.Schema
import com.norreto.util.ExoTextView
import com.norreto.util.showAlertDialog

class FormFragment : BaseFragment(), FormListener {

    companion object {

        private const val SCHEMA = "SCHEMA"
        private const val FORM_ID = "FORM_ID"

        fun newInstance(schema: Schema, formId: Int) = FormFragment().apply {
            arguments = Bundle().apply {
                putParcelable(SCHEMA, schema)
                putInt(FORM_ID, formId)
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_form
    /**
     * Both values are read lazily from the arguments, so first use must come after newInstance has
     * set them; a missing schema throws.
     */
    private val schema by lazy { arguments!!.getParcelable<Schema>(SCHEMA)!! }
    private val formId by lazy { arguments!!.getInt(FORM_ID, 0) }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<ExoTextView>(R.id.tv_form_schema_name)!!.text = schema.name
        loadData()
    }


    private fun loadData() {
        // Saved forms bring their own content and state, new ones start from the schema
        var pair: Pair<String, Int> = Pair("", 0)
        // An id above zero means a stored form. Zero, which is the default when the key is absent,
        // starts from the schema's content with state 0.
        if (formId > 0) {
            FormManager.getFormById(formId)?.let { pair = Pair(it.content, it.state) }
        } else {
            pair = Pair(schema.content, 0)
        }
        // A null render result shows the error dialog, and confirming it calls onCancelled.
        FormManager.renderForm(pair.first, schema, formId, pair.second, this, activity!!)?.let {
            view!!.findViewById<ScrollView>(R.id.sv_form).addView(it)
        } ?: showAlertDialog(context!!, getString(R.string.form_error_displaying), action = {
            onCancelled()
        })
    }

    override fun onCancelled() {
        replaceFragment(SchemaFragment.newInstance(schema))
    }

}
