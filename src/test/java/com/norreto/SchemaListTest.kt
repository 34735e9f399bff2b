package com.norreto

import android.view.View
import com.dbflow5.config.FlowManager
import com.norreto.bc.ServiceConnector
import com.norreto.bl.DocumentManager
import com.norreto.bl.SchemaManager
import com.norreto.bo.Form
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.LogoutObject
import com.norreto.ui.fragment.ListFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.junit.Assert.assertEquals
import org.junit.Test

class SchemaListTest : AppTest() {

    @Test
    fun firstOpenStoresSchemasAndDocumentsAndCountsTheOpenForms() {
        val main = startApp()
        // 101 is a two-step schema (open below state 4), 102 an instant-submit one (open below 2)
        for ((schema, state) in listOf(101 to 0, 101 to 3, 102 to 1, 102 to 2, 999 to 0)) {
            FlowManager.getModelAdapter(Form::class.java)
                .save(Form(schema_id = schema, state = state), FlowManager.getDatabaseForTable(Form::class.java))
        }
        main.signedIn("anna", "anna123")

        assertEquals(listOf("2", "1"), main.rv_list.texts(R.id.tv_listitem_schema_opened_count))
        assertEquals(listOf(101, 102), SchemaManager.getAllSchemaByPostId().map { it.id })
        assertEquals(listOf("Safety rules", "Manuals"), DocumentManager.allDocs.map { it.title })
    }

    @Test
    fun offlineShowsRetryWhichLoadsTheListOnceOnline() {
        val main = startApp().signedIn("anna", "anna123")
        setOnline(false)
        main.replaceFragment(ListFragment.newInstance(true))
        waitFor("retry") { main.list_retry.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.not_connected), alertMessage())

        setOnline(true)
        main.list_retry.performClick()
        waitFor("list") { main.rv_list.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, main.list_retry.visibility)
    }

    @Test
    fun anErrorAnswerShowsItsMessage() {
        val main = startApp().signedIn("anna", "anna123")
        ServiceConnector.instance.logout(CallObject("logout", LogoutObject())).execute()
        main.replaceFragment(ListFragment.newInstance(true))
        waitFor("alert") { alertMessage() == "Invalid token" }
    }

    @Test
    fun leavingTheListWhileItLoadsDropsTheRequestAndBackLoadsItAgain() {
        val main = startApp().signedIn("anna", "anna123")
        main.replaceFragment(ListFragment.newInstance(true))
        main.supportFragmentManager.executePendingTransactions()
        main.tv_main_documents.performClick()
        main.supportFragmentManager.executePendingTransactions()
        runFor(1500)
        main.tv_main_back.performClick()
        waitFor("list") { main.screen is ListFragment && main.rv_list.adapter!!.itemCount == 2 }
    }
}
