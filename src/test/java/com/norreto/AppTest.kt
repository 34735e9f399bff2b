package com.norreto

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.norreto.backend.BackendServer
import com.norreto.ui.MainActivity
import com.norreto.ui.SplashActivity
import kotlinx.android.synthetic.main.fragment_login.*
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Base of the app's tests: the app starts from SplashActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        BackendServer.start()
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

    /** The splash screen, then after 2 s MainActivity as the splash started it. */
    fun startApp(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    val MainActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.fl_main_content)

    fun setOnline(online: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(if (online) manager.activeNetworkInfo else null)
    }

    fun MainActivity.signIn(user: String, password: String) {
        et_login_username.setText(user)
        et_login_password.setText(password)
        tv_login_enter.performClick()
    }

    /** The message of the alert shown last, or null when none is showing. */
    fun alertMessage(): String? {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
        return if (dialog.isShowing) dialog.findViewById<TextView>(android.R.id.message)!!.text.toString() else null
    }
}
