package com.norreto.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.norreto.R
import com.norreto.bl.FormManager
import com.norreto.bl.PreviewAcceptListener
import com.norreto.ui.elements.BaseElement
import kotlinx.android.synthetic.main.fragment_preview.*

class PreviewFragment : DialogFragment() {

    lateinit var root: View

    val schemaName: String? by lazy {
        arguments!!.getString(SCHEMA_NAME)
    }

    // Kept in a field like the callback: elements hold views, which the saved arguments can't.
    var elements: List<BaseElement> = emptyList()

    private var mCallback: PreviewAcceptListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated by the system has no callback to accept through, so it closes and
        // the form under it offers Submit again.
        if (mCallback == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated once and returned again on later calls. The transparent dialog
        // background is set only on that first call.
        if (!::root.isInitialized) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            root = inflater.inflate(R.layout.fragment_preview, container, false)
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_preview_schema_name.text = schemaName
        tv_preview_cancel.setOnClickListener {
            dismiss()
        }
        tv_preview_accept.setOnClickListener {
            // Accept notifies the callback, if any, before dismissing; cancel dismisses without
            // notifying.
            mCallback?.onPreviewAccepted()
            dismiss()
        }

        loadData()
    }

    private fun loadData() {
        sv_preview.addView(
                FormManager.renderPreview(context!!, elements)
        )
    }

    companion object {

        private const val SCHEMA_ID = "SCHEMA_ID"

        private const val SCHEMA_NAME = "SCHEMA_NAME"

        private const val SCHEMA_CONTENT = "SCHEMA_CONTENT"

        fun newInstance(callback: PreviewAcceptListener, id: Int, name: String, elements: List<BaseElement>): PreviewFragment =
                PreviewFragment().apply {
                    arguments = Bundle().apply {
                        putInt(SCHEMA_ID, id)
                        putString(SCHEMA_NAME, name)
                    }
                    // The callback and the elements are kept in fields, not in the arguments Bundle.
                    mCallback = callback
                    this.elements = elements
                }
    }
}
