/*
 * Shows the user's document groups in a list and opens a tapped document in a viewer dialog. The
 * list is fetched once on an IO thread and handed to the adapter on the main thread. Loads run as
 * children of the fragment's Job: they are cancelled on pause, and the whole Job is cancelled on
 * destroy. Because the list is only stored when a load finishes, a load interrupted by pausing is
 * started again on the next resume.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.norreto.R
import com.norreto.bl.DocumentManager
import com.norreto.bo.Document
import com.norreto.bo.DocumentGroup
import com.norreto.ui.adapter.DocumentAdapter
import com.norreto.util.showAlertDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class DocumentFragment : BaseFragment(), CoroutineScope, DocumentAdapter.OnDocumentClickListener {

    companion object {
        const val DOCUMENT_FILENAME = "document_filename"

        fun newInstance(): DocumentFragment = DocumentFragment()
    }

    lateinit var documents: List<DocumentGroup>
    private val job = Job()
    /**
     * Lazy because it needs a context; it is first touched in onViewCreated, after the fragment is
     * attached.
     */
    val adapter: DocumentAdapter by lazy { DocumentAdapter(context!!, this) }

    override fun getLayoutResId() = R.layout.fragment_document
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_document)
            .adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // The list is loaded only while it is still unset, so returning to the screen after a
        // successful load does not fetch it again.
        if (!::documents.isInitialized) loadData()
    }

    private fun loadData() {
        launch {
            val docs = withContext(Dispatchers.IO) {
                DocumentManager.allDocs
            }
            // Guards against storing results after the job was cancelled by onPause or onDestroy.
            if (isActive) {
                documents = docs
                adapter.reload(documents)
            }
        }
    }

    override fun onOpenDocument(doc: Document) {
        // A document without a filename cannot be fetched, so an alert is shown instead of the
        // viewer.
        if (doc.filename.isNullOrBlank()) {
            showAlertDialog(context!!, getString(R.string.document_not_exists))
        } else {
            DocumentViewerFragment.newInstance(doc).show(activity!!.supportFragmentManager, "dialog")
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the children are cancelled here, so the Job can still launch new loads after the
        // next resume; cancelling the Job itself happens only in onDestroy.
        job.cancelChildren()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

}
