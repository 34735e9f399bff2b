/*
 * Shows one schema's forms in a searchable list and opens a form screen when one is tapped. The
 * schema comes from the fragment arguments. Forms load on the IO dispatcher the first time the
 * fragment resumes, then fill both allForms and the filtered forms list the adapter displays.
 * Coroutines run in a scope tied to job: pausing cancels loads still in flight, and destroying the
 * fragment ends the scope.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View
import com.norreto.R
import com.norreto.bl.FormManager
import com.norreto.bo.Form
import com.norreto.bo.Schema
import com.norreto.ui.adapter.FormAdapter
import com.norreto.util.SimpleTextWatcher
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.fragment_schema.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SchemaFragment : BaseFragment(), FormAdapter.OnFormClickListener, CoroutineScope {

    companion object {
        const val SCHEMA = "SCHEMA"

        fun newInstance(schema: Schema) =
            SchemaFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SCHEMA, schema)
                }
            }
    }

    override fun getLayoutResId() = R.layout.fragment_schema

    lateinit var allForms: List<Form>
    lateinit var forms: List<Form>
    /**
     * Pausing cancels only this job's children, so later launches still work after a resume; the
     * job itself is cancelled only in onDestroy.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val adapter by lazy {
        FormAdapter(context!!, this)
    }

    val schema by lazy {
        // Throws if the fragment was created without a Schema under SCHEMA, as newInstance
        // supplies.
        arguments!!.getParcelable<Schema>(SCHEMA)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().tv_schema_name.text = schema.name
        requireView().iv_schema_arrow.setOnClickListener {
            replaceFragment(ListFragment.newInstance())
        }

        requireView().et_schema_search.addTextChangedListener(object: SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Nothing to filter until the forms are loaded.
                if (!::allForms.isInitialized) return
                // A blank query restores the full list; otherwise names are matched ignoring case,
                // so "inv" matches "Invoice".
                forms =
                    if (s.isBlank()) allForms
                    else allForms.filter { it.name.contains(s.toString(), true) }

                adapter.reload(forms)
            }
        })

        requireView().rv_schema.apply {
            this.adapter = this@SchemaFragment.adapter
        }
    }

    override fun onFormClick(form: Form) {
        replaceFragment(FormFragment.newInstance(schema, form.id))
    }

    private fun loadData() {
        launch {
            val gotForms = withContext(Dispatchers.IO) {
                FormManager.getAllFormsBySchemaId(schema.id, schema.instSubmit)
            }

            // If the scope was cancelled during the load, the results are dropped and allForms
            // stays uninitialized, so the next onResume loads again.
            if (!isActive) return@launch
            allForms = gotForms
            forms = gotForms
            adapter.reload(forms)
            // The opened count is taken from the first form only; with no forms the view is left
            // unchanged.
            if (forms.isNotEmpty()) {
                requireView().tv_schema_opened_count.visibility = View.VISIBLE
                requireView().tv_schema_opened_count.text =
                    forms[0].mOpenedCount.toString()
            }
        }
    }

    override fun onPause() {
        job.cancelChildren()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Forms are loaded only once per fragment instance
        if (!::allForms.isInitialized) loadData()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * Opens a form screen for this schema with form id 0, unlike onFormClick, which passes the
     * tapped form's id.
     */
    fun onNewLine() {
        replaceFragment(FormFragment.newInstance(schema, 0))
    }
}
