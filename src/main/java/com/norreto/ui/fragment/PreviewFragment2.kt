/*
 * Shows a dialog with a read-only preview of a form and lets the user accept or cancel it.
 * newInstance flattens the elements into strings and stores them, with the form state and submit
 * flag, in the arguments Bundle. The lazy fields read these back on first use. onCreateView
 * inflates the layout, onViewCreated wires the two buttons and then calls loadData. loadData has
 * FormManager.renderPreview2 build the schema name and preview view from the stored strings.
 */
package com.norreto.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.norreto.R
import com.norreto.bl.FormManager
import com.norreto.bl.PreviewAcceptListener
import com.norreto.ui.elements.Element
import com.norreto.util.ExoTextView
import com.norreto.util.showNoInternetDialog

class PreviewFragment2 : DialogFragment() {

    companion object {
        private const val FORM_STATE = "FORM_STATE"
        private const val SCHEMA_CONTENT = "SCHEMA_CONTENT"
        private const val INST_SUBMIT = "INST_SUBMIT"
        fun newInstance(
            callback: PreviewAcceptListener,
            formState: Int,
            instSubmit: Boolean,
            elements: List<Element<*>>
        ): PreviewFragment2 {
            val fragment = PreviewFragment2()
            val arguments = Bundle()
            arguments.putInt(FORM_STATE, formState)
            arguments.putBoolean(INST_SUBMIT, instSubmit)
            arguments.putStringArrayList(
                SCHEMA_CONTENT,
                with(FormManager) { elements.flatten }.map {
                    // Elements become strings so they fit in the Bundle.
                    with(FormManager) { it.stringRepresentation }
                }.toCollection(arrayListOf())
            )
            fragment.arguments = arguments
            // The callback is kept in a field, not in the arguments Bundle. A fragment callback is
            // also the target, which a dialog recreated by the system reports to.
            fragment.mCallback = callback
            // When the callback is not a Fragment, the safe cast gives null and no target is set,
            // so that callback is reachable only through mCallback.
            fragment.setTargetFragment(callback as? Fragment, 0)
            return fragment
        }
    }

    private var mCallback: PreviewAcceptListener? = null

    /**
     * Each of these lazy fields uses !!, so the fragment must be built through newInstance before
     * any of them is read.
     */
    private val formState by lazy { arguments!!.getInt(FORM_STATE) }
    private val instSubmit by lazy { arguments!!.getBoolean(INST_SUBMIT) }
    private val elements by lazy { arguments!!.getStringArrayList(SCHEMA_CONTENT)!! }

    lateinit var root: View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate only once and reuse the same view afterwards
        if (!this::root.isInitialized) {
            // The transparent window background is applied only with the first inflation, together
            // with the cached root.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            root = inflater.inflate(R.layout.fragment_preview, container, false)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ExoTextView>(R.id.tv_preview_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<ExoTextView>(R.id.tv_preview_accept).setOnClickListener {
            if (showNoInternetDialog(context!!)) {
                (mCallback ?: targetFragment as? PreviewAcceptListener)?.onPreviewAccepted()
                dismiss()
            }
        }

        loadData()
    }

    private fun loadData() {
        // Inside run, name and preview are read from the rendered result.
        FormManager.renderPreview2(context!!, elements, formState, instSubmit).run {
            requireView().findViewById<ExoTextView>(R.id.tv_preview_schema_name)
                .text = name
            requireView().findViewById<ScrollView>(R.id.sv_preview).addView(preview)
        }
    }
}
