/*
 * Dialog that shows one document, passed in the arguments, as a PDF. When the device is online, it
 * downloads the file into a folder for the document's category under the app's files directory,
 * saves it, then displays it. When offline, it shows a copy saved earlier, with a notice that it
 * came from the cache; if there is none, it shows an alert and closes. The loaded flag keeps
 * resumes from reloading a shown document. The pending download call is cancelled on pause and
 * destroy, so an interrupted download starts again on the next resume.
 */
package com.norreto.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.norreto.BuildConfig
import com.norreto.R
import com.norreto.bc.Executor
import com.norreto.bc.ServiceConnector
import com.norreto.bo.Document
import com.norreto.util.ExoTextView
import com.norreto.util.copyInputStream
import com.norreto.util.isConnected
import com.norreto.util.showAlertDialog
import com.github.barteksc.pdfviewer.PDFView

import java.io.File

class DocumentViewerFragment : DialogFragment() {

    companion object {
        private const val DOCUMENT = "document"

        /**
         * @param document документ для просмотра
         */
        fun newInstance(document: Document): DocumentViewerFragment {
            val fragment = DocumentViewerFragment()
            fragment.arguments = Bundle(1).apply { putParcelable(DOCUMENT, document) }
            return fragment
        }

    }

    /**
     * Read lazily from the arguments; it throws if the fragment was created without newInstance
     * supplying a document.
     */
    private val document by lazy { arguments!!.getParcelable<Document>(DOCUMENT)!! }
    var call: Executor<*>? = null
    var loaded = false
    lateinit var root: View

    /**
     * Each category gets its own folder, named from the build-config prefix followed by
     * category_id.
     */
    private fun getParentDirectory() = File(context!!.filesDir, BuildConfig.DOCUMENT_PREFIX + document.category_id)
    /**
     * Null when the document has no storage file name; in that case the offline branch cannot find
     * a cached copy.
     */
    private fun getFile() = document.getFileNameOnStorage()?.let { File(getParentDirectory(), it) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated view is kept in root and returned again on later calls; the transparent
        // window background is set only on the first inflation.
        if (!::root.isInitialized) {
            root = inflater.inflate(R.layout.fragment_document_viewer, container, false)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ExoTextView>(R.id.tv_documents_back)
            .setOnClickListener { dismiss() }
    }

    override fun onResume() {
        super.onResume()
        if (!loaded)
            loadData()
    }

    override fun onPause() {
        call?.cancel()
        super.onPause()
    }

    override fun onDestroy() {
        call?.cancel()
        super.onDestroy()
    }

    private fun loadData() {
        // A download is attempted whenever there is a connection, even if a cached copy exists, so
        // the saved file gets replaced with a fresh one.
        if(isConnected(context!!))
            downloadFile()
        else if(getFile()?.exists() == true)
            loadFile(true)
        else showAlertDialog(
            context!!, getString(R.string.not_connected), getString(R.string.alert)
        ) {
            dismiss()
        }
    }

    private fun loadFile(cache: Boolean) {
        // Set before showing the file, so later resumes skip loadData.
        loaded = true
        if (cache)
            Toast.makeText(context!!, R.string.document_loaded_from_cache, Toast.LENGTH_LONG).show()
        requireView().findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
        requireView().findViewById<PDFView>(R.id.pdfView).visibility = View.VISIBLE
        requireView().findViewById<PDFView>(R.id.pdfView)
            .fromFile(getFile())
            .load()
    }

    private fun downloadFile() {
        // Creates the category folder so the downloaded bytes have somewhere to be written.
        if (!getParentDirectory().exists()) getParentDirectory().mkdirs()
        call =
            Executor.launchService(ServiceConnector.instance.downloadDocument(document.filename ?: ""))
                .success {
                    // The response body is written to the storage file before loadFile reads that
                    // same path.
                    getFile()?.let { file ->
                        file.copyInputStream(it.byteStream())
                    }
                    loadFile(false)
                }
                .failure {
                    it.printStackTrace()
                    showAlertDialog(context!!, getString(R.string.document_download_error))
                }
    }
}
