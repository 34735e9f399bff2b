package com.norreto

import android.content.Intent
import android.os.BatteryManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dbflow5.config.FlowManager
import com.norreto.bo.Form
import com.norreto.ui.MainActivity
import com.norreto.ui.SplashActivity
import com.norreto.ui.fragment.LoginFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun splashShowsVersionThenMainActivityShowsLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("Version 1.1", splash.tv_splash_version.text.toString())

        val main = startApp()
        assertTrue(main.screen is LoginFragment)
        assertEquals(context.getString(R.string.sign_in), main.tv_main_header.text.toString())
        assertEquals(LogoutService::class.java.name, shadowOf(main).nextStartedService.component!!.className)
        // the database is open with its tables
        assertTrue(FlowManager.getDatabaseForTable(Form::class.java).rawQuery("SELECT * FROM Form", null).use { it.count == 0 })
        println("Start: the app reached ${main.screen!!.javaClass.simpleName} (${main.tv_main_header.text})")
    }

    private fun battery(level: Int) =
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))

    private fun MainActivity.iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun statusBarShowsBatteryAndNetworkFromTheDevice() {
        battery(20)
        val main = startApp()
        assertEquals("20%", main.tv_main_battery_state.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.redColor), main.tv_main_battery_state.currentTextColor)
        assertEquals(R.mipmap.battery_low, main.iconOf(main.iv_main_battery_icon))
        assertEquals(context.getString(R.string.connected), main.tv_main_network_state.text.toString())

        battery(21)
        setOnline(false)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals("21%", main.tv_main_battery_state.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.greenColor), main.tv_main_battery_state.currentTextColor)
        assertEquals(R.mipmap.battery, main.iconOf(main.iv_main_battery_icon))
        assertEquals(context.getString(R.string.not_connected), main.tv_main_network_state.text.toString())
    }
}
