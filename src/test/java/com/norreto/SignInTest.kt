package com.norreto

import com.norreto.backend.BackendServer
import com.norreto.bl.UserManager
import com.norreto.ui.fragment.ListFragment
import com.norreto.ui.fragment.PostsFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.android.synthetic.main.fragment_post.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    @Test
    fun blankFieldsAreRequiredAndAWrongPasswordMarksTheUserName() {
        val main = startApp()
        val required = context.getString(R.string.error_field_required)
        main.signIn(" ", "anna123")
        assertEquals(required, main.et_login_username.error)
        main.signIn("anna", "")
        assertNull(main.et_login_username.error)
        assertEquals(required, main.et_login_password.error)

        main.signIn("anna", "wrong")
        waitFor("error") { main.et_login_username.error != null }
        assertEquals(context.getString(R.string.error_incorrect_username_or_password), main.et_login_username.error)
        assertTrue(main.screen is com.norreto.ui.fragment.LoginFragment)
    }

    @Test
    fun offlineShowsTheNoInternetDialogAndAFailedCallTheUnknownError() {
        val main = startApp()
        setOnline(false)
        main.signIn("anna", "anna123")
        assertEquals(context.getString(R.string.not_connected), alertMessage())

        setOnline(true)
        BackendServer.stop()
        main.signIn("anna", "anna123")
        waitFor("alert") { alertMessage() == context.getString(R.string.error_unknown) }
        assertTrue(main.screen is com.norreto.ui.fragment.LoginFragment)
    }

    @Test
    fun aUserWithOnePostGoesStraightToTheSchemaList() {
        val main = startApp().signedIn("anna", "anna123")
        assertTrue(main.screen is ListFragment)
        assertEquals("Anna Berg - North Depot", main.tv_main_header.text.toString())
        assertTrue(UserManager.isLoggedIn(context))
        assertEquals(listOf("Site inspection", "Incident report"), main.rv_list.texts(R.id.tv_listitem_schema_name))
    }

    @Test
    fun aUserWithTwoPostsPicksOne() {
        val main = startApp().signedIn("boris", "boris456")
        assertTrue(main.screen is PostsFragment)
        assertEquals(listOf("South Yard", "East Warehouse"), main.rv_post.texts(R.id.tv_listitem_post_name))

        main.rv_post.getChildAt(1).performClick()
        waitFor("schema list") { main.screen is ListFragment && main.rv_list.adapter!!.itemCount > 0 }
        assertEquals("21", UserManager.postId)
        assertEquals("Boris Lind - East Warehouse", main.tv_main_header.text.toString())
        assertEquals(listOf("Stock count", "Safety walk"), main.rv_list.texts(R.id.tv_listitem_schema_name))
    }

    @Test
    fun aSignInStillRunningWhenTheScreenIsRecreatedIsDropped() {
        startApp().signIn("anna", "anna123")
        val again = mainController.recreate().get()
        runFor(1500)
        assertTrue(again.screen is com.norreto.ui.fragment.LoginFragment)
        assertFalse(UserManager.isLoggedIn(context))
    }
}
