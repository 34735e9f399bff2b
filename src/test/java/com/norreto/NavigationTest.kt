package com.norreto

import com.norreto.bc.ServiceConnector
import com.norreto.bl.UserManager
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.SchemaObject
import com.norreto.ui.fragment.DocumentFragment
import com.norreto.ui.fragment.ListFragment
import com.norreto.ui.fragment.LoginFragment
import com.norreto.ui.fragment.SchemaFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class NavigationTest : AppTest() {

    private fun tokenRejected(token: String) = ServiceConnector.instance
        .getSchemas(CallObject("getSchemas", SchemaObject(token, "10"))).execute().body()!!.error != null

    @Test
    fun backReturnsToTheListFromTheSchemaScreenAndFromDocuments() {
        val main = startApp().signedIn("anna", "anna123")
        main.rv_list.texts(R.id.tv_listitem_schema_name)
        main.rv_list.getChildAt(0).performClick()
        waitFor("schema screen") { main.screen is SchemaFragment }
        assertFalse(main.tv_main_documents.isShown || main.tv_main_logout.isShown)

        main.tv_main_back.performClick()
        waitFor("list") { main.screen is ListFragment && main.rv_list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Site inspection", "Incident report"), main.rv_list.texts(R.id.tv_listitem_schema_name))

        main.tv_main_documents.performClick()
        waitFor("documents") { main.screen is DocumentFragment }
        main.tv_main_back.performClick()
        waitFor("list") { main.screen is ListFragment }
        assertEquals("Anna Berg - North Depot", main.tv_main_header.text.toString())
    }

    @Test
    fun logOutFromTheListShowsLoginAndDropsTheToken() {
        val main = startApp().signedIn("anna", "anna123")
        val token = UserManager.token

        main.tv_main_logout.performClick()
        waitFor("login") { main.screen is LoginFragment }
        assertFalse(UserManager.isLoggedIn(context))
        waitFor("token dropped") { tokenRejected(token) }
    }

    @Test
    fun removingTheTaskLogsTheUserOut() {
        startApp().signedIn("anna", "anna123")
        val token = UserManager.token
        assertFalse(tokenRejected(token))
        Robolectric.buildService(LogoutService::class.java).create().get().onTaskRemoved(null)
        assertFalse(UserManager.isLoggedIn(context))
        waitFor("token dropped") { tokenRejected(token) }
    }
}
