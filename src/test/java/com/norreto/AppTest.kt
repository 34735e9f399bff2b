package com.norreto

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norreto.backend.BackendServer
import com.norreto.ui.MainActivity
import com.norreto.ui.SplashActivity
import com.norreto.ui.fragment.ListFragment
import com.norreto.ui.fragment.LoginFragment
import com.norreto.ui.fragment.PostsFragment
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.fragment_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Base of the app's tests: the app starts from SplashActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Exceptions that reached the main thread uncaught: on a device the app would have crashed. */
    private val crashes = mutableListOf<Throwable>()

    @After
    fun noCrash() {
        // Robolectric ends the app after each test, and onTerminate closes the database. The screens close first,
        // and the test waits for their loads to end, so that none of them fails in the next test.
        if (::mainController.isInitialized) mainController.pause().stop().destroy()
        waitFor("background work of the app") {
            Thread.getAllStackTraces().none { (thread, stack) ->
                thread != Thread.currentThread() && stack.any { it.className.startsWith("com.norreto.") && !it.className.startsWith("com.norreto.backend.") }
            }
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Before
    fun startBackend() {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        BackendServer.start()
        // FileProvider keeps its roots in a static cache, while each test has its own storage folders
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /** Runs the main looper until the condition holds; server answers come from other threads. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Drives MainActivity, so that a test can recreate it as a rotation does. */
    lateinit var mainController: ActivityController<MainActivity>

    /** The splash screen, then after 2 s MainActivity as the splash started it. */
    fun startApp(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = shadowOf(splash).nextStartedActivity
        mainController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return mainController.get()
    }

    /** Runs the main looper for [millis] of real time, long enough for a server answer to come. */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() >= end }
    }

    val MainActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.fl_main_content)

    fun setOnline(online: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    fun MainActivity.signIn(user: String, password: String) {
        waitFor("login screen") { screen is LoginFragment }
        et_login_username.setText(user)
        et_login_password.setText(password)
        tv_login_enter.performClick()
    }

    /** Lays the list out and reads the text of the view [id] in each row. */
    fun RecyclerView.texts(id: Int): List<String> {
        itemAnimator = null
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }
    }

    /** Signs in and waits for the screen that follows. */
    fun MainActivity.signedIn(user: String, password: String): MainActivity {
        signIn(user, password)
        waitFor("signed in") { screen is PostsFragment || screen is ListFragment && rv_list.adapter!!.itemCount > 0 }
        return this
    }

    /** The message of the alert shown last, or null when none is showing. */
    fun alertMessage(): String? {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
        return if (dialog.isShowing) dialog.findViewById<TextView>(android.R.id.message)!!.text.toString() else null
    }
}
