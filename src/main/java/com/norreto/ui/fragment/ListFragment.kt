/*
 * Shows schemas in a list and opens a SchemaFragment for the tapped one. With the first-open flag
 * set, it asks the service for schemas, saves the returned schemas and documents, and then reads
 * schemas back from local storage; without it, it reads local storage directly. Local reads run on
 * the IO dispatcher inside the fragment's own scope, whose job is tied to the main dispatcher.
 * onResume loads until schemas is set, and onPause cancels any pending work.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View

import com.norreto.R
import com.norreto.bc.Executor
import com.norreto.bc.ServiceConnector
import com.norreto.bl.DocumentManager
import com.norreto.bl.SchemaManager
import com.norreto.bo.Schema
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.SchemaObject
import com.norreto.bo.ws.SchemaResponse
import com.norreto.ui.adapter.SchemaAdapter
import com.norreto.util.showAlertDialog
import com.norreto.util.showNoInternetDialog

import kotlinx.android.synthetic.main.fragment_list.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class ListFragment : BaseFragment(),
  SchemaAdapter.SchemaOnClickListener,
  CoroutineScope {

  val adapter by lazy { SchemaAdapter(context!!, this) }
  /**
   * Throws if arguments were never set, so create the fragment through newInstance.
   */
  val firstOpen by lazy { arguments!!.getBoolean(FIRST_OPEN, false) }

  lateinit var schemas: List<Schema>

  private val job = Job()
  private var call: Executor<*>? = null


  override fun getLayoutResId() = R.layout.fragment_list

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    list_retry.setOnClickListener {
      loadData()
    }

    rv_list.adapter = adapter
  }

  override fun onResume() {
    super.onResume()

    // schemas is set only after a local read finishes, so a paused or failed load is retried on
    // the next resume.
    if(!this::schemas.isInitialized)
      loadData()
  }

  override fun onSchemaClick(schema: Schema) {
    replaceFragment(SchemaFragment.newInstance(schema))
  }

  // On first open the schemas are fetched from the service, otherwise read from local storage
  private fun loadData() {
    if(firstOpen) {
      // When this returns false, only the retry button is shown and no request is sent.
      if(!showNoInternetDialog(context!!))
        list_retry.visibility = View.VISIBLE
      else {
        progress.visibility = View.VISIBLE
        list_retry.visibility = View.GONE

        val schemaObject = SchemaObject()
        val callObject = CallObject("getSchemas", schemaObject)

        val service = ServiceConnector.instance.getSchemas(callObject)

        // The call is kept so onPause can cancel it. complete hides the progress bar after either
        // success or failure.
        call = Executor.launchService(service)
          .success(this::onSchemaResponse)
          .failure {
            it.printStackTrace()
            showAlertDialog(context!!, getString(R.string.error_unknown))
          }
          .complete { progress.visibility = View.GONE }
      }
    } else {
      list_retry.visibility = View.GONE
      getSchemaList()
    }
  }

  private fun onSchemaResponse(rsp: SchemaResponse) {
    when {
      rsp.error != null -> showAlertDialog(context!!, rsp.error.message)
      // A null or empty schema list shows a message and saves nothing.
      rsp.result.schemas.isNullOrEmpty() -> showAlertDialog(context!!, getString(R.string.no_documents))
      else -> {
        // Saving comes before getSchemaList so that the local read sees the new data.
        SchemaManager.saveSchemaList(rsp.result.schemas)
        DocumentManager.saveDocumentList(rsp.result.documents)
        getSchemaList()
      }
    }
  }

  private fun getSchemaList() {
    launch {
      val loadedSchemas = withContext(Dispatchers.IO) { SchemaManager.getAllSchemaByPostId() }

      // Skips touching views if onPause cancelled this coroutine while the read was running.
      if(isActive) {
        schemas = loadedSchemas
        adapter.reload(schemas)
        progress.visibility = View.GONE
      }
    }
  }

  /**
   * The main dispatcher lets launch bodies update views, and job lets onPause and onDestroy cancel
   * them.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  override fun onPause() {
    super.onPause()
    // This cancels only the children and the schema request, so the job can still launch new work
    // after resume, which requests again. onDestroy cancels the job itself.
    job.cancelChildren()
    call?.cancel()
  }

  override fun onDestroy() {
    job.cancel()
    super.onDestroy()
  }

  companion object {

    private const val FIRST_OPEN = "first_open"

    fun newInstance(firstOpen: Boolean = false) = ListFragment().apply {
      arguments = Bundle(1).apply { putBoolean(FIRST_OPEN, firstOpen) }
    }

  }
}
