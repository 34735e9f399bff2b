/*
 * Displays a schema's form and handles its submit and save actions. The form comes lazily from the
 * stored form whose id was passed to newInstance, or is built from the schema.
 * FormManager.newRender turns the form's content and state into a RenderedForm. Its view goes into
 * the scroll container, and its elements are used by the later checks. Submitting stops while any
 * element is busy, then stops if fields are missing, and only then opens a preview dialog that
 * reports back through PreviewAcceptListener.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.Toast

import com.norreto.R
import com.norreto.bl.FormManager
import com.norreto.bl.PreviewAcceptListener
import com.norreto.bo.Form
import com.norreto.bo.Schema
import com.norreto.ui.elements.SubmitElement
import com.norreto.util.ExoTextView
import com.norreto.util.showAlertDialog

class FormFragment2 : BaseFragment(), SubmitElement.SubmitListener, PreviewAcceptListener {

    companion object {

        private const val SCHEMA = "SCHEMA"
        private const val FORM_ID = "FORM_ID"

        fun newInstance(schema: Schema, formId: Int) = FormFragment2().apply {
            arguments = Bundle().apply {
                putParcelable(SCHEMA, schema)
                putInt(FORM_ID, formId)
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_form
    private val schema by lazy { arguments!!.getParcelable<Schema>(SCHEMA)!! }
    private val formId by lazy { arguments!!.getInt(FORM_ID, 0) }
    /**
     * An id of zero, or an id with no stored form, falls back to a new Form for the schema.
     */
    private val form by lazy {
        if (formId == 0) {
            Form(schema)
        } else {
            FormManager.getFormById(formId) ?: Form(schema)
        }
    }

    /**
     * Assigned only when rendering succeeds. submitElements and saveElements read it, so a call
     * before that throws.
     */
    lateinit var renderedForm: FormManager.RenderedForm

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<ExoTextView>(R.id.tv_form_schema_name)!!.text = schema.name
        loadData()
    }

    private fun loadData() {
        FormManager.newRender(getParentActivity()!!, schema, form.content, form.state, this)?.let {
            this.renderedForm = it
            getView()!!.findViewById<ScrollView>(R.id.sv_form).addView(renderedForm.view)
        } ?: showAlertDialog(context!!, getString(R.string.form_error_displaying), action = {
            onCancelled()
        })

    }

    override fun submitElements() {
        // A busy element blocks submission with a short toast, and nothing else is checked.
        if (with(FormManager) { renderedForm.elements.isBusy() }) {
            Toast.makeText(context!!, getString(R.string.error_busy), Toast.LENGTH_SHORT).show()
            return
        }
        // Any missing field stops submission, and the dialog shows that same list.
        if (with(FormManager) { renderedForm.elements.missingList() }.isNotEmpty()) {
            showAlertDialog(context!!, with(FormManager) { renderedForm.elements.missingList() }, getString(R.string.error_missing_fields))
            return
        }
        // The preview gets this fragment as its accept listener, along with the form state,
        // schema.instSubmit and the rendered elements.
        PreviewFragment2.newInstance(this, form.state, schema.instSubmit, renderedForm.elements).show(activity!!.supportFragmentManager, "dialog")
    }

    override fun onPreviewAccepted() {
    }

    override fun saveElements() {
        // Saving is blocked by the same busy check as submitting.
        if (with(FormManager) { renderedForm.elements.isBusy() }) {
            Toast.makeText(context!!, getString(R.string.error_busy), Toast.LENGTH_SHORT).show()
            return
        }
        save()
    }

    private fun save() {
        Form()
    }


    private fun onCancelled() {
        replaceFragment(SchemaFragment.newInstance(schema))
    }

}
