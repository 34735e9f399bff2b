/*
 * Hosts the app's screens as fragments in one content container, swapping them and setting the
 * header and the two bottom bars to match each screen type. Both replaceFragment and
 * onAlreadyAddedFragmentOnTop run applyChanges first. applyChanges picks the bar layout by
 * fragment class and rebinds the form listener. A Handler loop started during onCreate redraws the
 * date, time, battery and network indicators every five seconds until onDestroy clears the
 * handler. Picker, photo and signature results that reach the activity are passed on to listener
 * fields that the open screen sets.
 */
package com.norreto.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.norreto.LogoutService
import com.norreto.R
import com.norreto.bc.Executor
import com.norreto.bc.ServiceConnector
import com.norreto.bl.DateSetInterface
import com.norreto.bl.FormListener
import com.norreto.bl.PhotoListener
import com.norreto.bl.SignatureReadyListener
import com.norreto.bl.TimeSetInterface
import com.norreto.bl.UserManager
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.LogoutObject
import com.norreto.ui.elements.PhotoField
import com.norreto.ui.elements.SignatureField
import com.norreto.ui.fragment.DocumentFragment
import com.norreto.ui.fragment.FormFragment
import com.norreto.ui.fragment.ListFragment
import com.norreto.ui.fragment.LoginFragment
import com.norreto.ui.fragment.PostsFragment
import com.norreto.ui.fragment.SchemaFragment
import com.norreto.util.isConnected

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_main.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Main Activity class. Fragment layout manager of application.
 *
 */
class MainActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    //region ONS
    private var mKeyboardListener: Unregistrar? = null
    /**
     * Holds the current form only while a FormFragment was the last fragment given to
     * applyChanges, which clears it on every call; the bottom-right button sends onCancelled
     * through it.
     */
    private var mFormListener: FormListener? = null
    /**
     * Also acts as the refresh loop's run flag: once onDestroy sets it to null, the runnable stops
     * posting itself again.
     */
    private var mTimerHandler: Handler? = null
    /**
     * Receives DatePickerDialog results through onDateSet; while it is null the picked date is
     * dropped.
     */
    var mDateSet: DateSetInterface? = null
    var mTimeSet: TimeSetInterface? = null
    //endregion
    var signatureListener : SignatureReadyListener? = null
    /**
     * Set by other code and called from onActivityResult once the camera or signature screen
     * returns RESULT_OK.
     */
    var photoListener : PhotoListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startService(Intent(this, LogoutService::class.java))
        setContentView(R.layout.activity_main)
        verifyStoragePermissions()
        initActions()
        // The container is empty only on a first start; after a recreation the fragment manager
        // restores the previous fragment, so login is not pushed over it.
        if (currentFragment == null) {
            replaceFragment(LoginFragment.newInstance())
        }
    }

    private fun verifyStoragePermissions() {
        // Only the write permission is checked; if it is already granted, nothing is requested,
        // otherwise all four permissions are requested together.
        val permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET
            )
            ActivityCompat.requestPermissions(this, permissions, STORAGE_REQUEST)
        }
    }

    private fun initActions() {
        // Each time the soft keyboard closes, the immersive flags are applied again.
        mKeyboardListener = KeyboardVisibilityEvent.registerEventListener(this) { isOpen -> if (!isOpen) hideSystemUI() }
        tv_main_logout.setOnClickListener {
            // The back stack is emptied before login is shown, so a pushed DocumentFragment cannot
            // be popped back into view after logout; the UI switches even if the logout call
            // fails, whose error is only printed.
            clearBackStack()
            replaceFragment(LoginFragment.newInstance())
            UserManager.resetUserData(this)
            val logout = CallObject("logout", LogoutObject())
            Executor.launchService(ServiceConnector.instance.logout(logout)).failure { t -> t.printStackTrace() }
            UserManager.resetUserData(this)
        }
        tv_main_documents.setOnClickListener { replaceFragment(DocumentFragment.newInstance()) }

        tv_main_back.setOnClickListener {
            // On a SchemaFragment, Back builds a fresh ListFragment rather than popping; on a
            // DocumentFragment it pops the entry pushed in replaceFragment; on other screens it
            // does nothing.
            val fragment = currentFragment
            if (fragment is SchemaFragment) {
                replaceFragment(ListFragment.newInstance())
            } else if (fragment is DocumentFragment) {
                onBackPressed()
            }
        }

        // The button's action follows the label applyChanges gave it: "new line" on a
        // SchemaFragment, "cancel" on a FormFragment.
        tv_main_bottom_right.setOnClickListener {
            if (currentFragment is SchemaFragment) {
                (currentFragment as? SchemaFragment)?.onNewLine()
            }
            if (currentFragment is FormFragment) {
                mFormListener?.onCancelled()
            }
        }
        startHandler()
    }

    /**
     * Looked up on each access, so it returns the fragment attached now, not one from a
     * transaction still waiting to commit.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fl_main_content)

    /**
     * commit() is asynchronous, so right after this returns currentFragment still reports the
     * outgoing fragment.
     */
    private fun FragmentManager.transaction(action: FragmentTransaction.() -> FragmentTransaction) {
        val fragmentTransaction = beginTransaction()
        fragmentTransaction.action().commit()
    }

    /**
     * Pending commits are run first so they are on the stack when the inclusive pop with a null
     * name removes every entry.
     */
    private fun clearBackStack() {
        supportFragmentManager.executePendingTransactions()
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Because the transaction has not run yet, currentFragment inside the lambda is the outgoing
     * screen. For example, going from ListFragment to DocumentFragment pushes a back-stack entry,
     * so Back returns to the list. Going from SchemaFragment to DocumentFragment pushes nothing.
     */
    fun replaceFragment(fragment: Fragment) {
        applyChanges(fragment)
        supportFragmentManager.transaction {
            if (currentFragment is PostsFragment || currentFragment is ListFragment) {
                if (fragment is DocumentFragment) addToBackStack(fragment.tag)
            }
            replace(R.id.fl_main_content, fragment)
        }
    }

    /**
     * Used for a fragment that is already shown, for example after a pop, to sync the bars without
     * starting a transaction.
     */
    fun onAlreadyAddedFragmentOnTop(fragment: Fragment) {
        applyChanges(fragment)
    }

    /**
     * Each branch sets only some views, and the rest keep their earlier state; for example, login,
     * posts and list leave tv_main_back alone and hide the whole sub bar instead. For a fragment
     * type not listed here, the only change is clearing mFormListener.
     */
    private fun applyChanges(fragment: Fragment) {
        mFormListener = null
        if (fragment is LoginFragment) {
            iv_main_header.visibility = View.VISIBLE
            tv_main_header.text = getText(R.string.sign_in)
            tv_main_header.visibility = View.VISIBLE
            tv_main_logout.visibility = View.GONE
            tv_main_documents.visibility = View.GONE
            ll_main_primary_bottombar.visibility = View.VISIBLE
            ll_main_sub_bottombar.visibility = View.GONE
        } else if (fragment is PostsFragment) {
            iv_main_header.visibility = View.VISIBLE
            tv_main_header.text = UserManager.name + " " + getString(R.string.logged_in)
            tv_main_header.visibility = View.VISIBLE
            tv_main_logout.visibility = View.VISIBLE
            tv_main_documents.visibility = View.VISIBLE
            ll_main_primary_bottombar.visibility = View.VISIBLE
            ll_main_sub_bottombar.visibility = View.GONE
        } else if (fragment is ListFragment) {
            iv_main_header.visibility = View.VISIBLE
            tv_main_header.text = UserManager.name + " - " + UserManager.postName
            tv_main_header.visibility = View.VISIBLE
            tv_main_logout.visibility = View.VISIBLE
            tv_main_documents.visibility = View.VISIBLE
            ll_main_primary_bottombar.visibility = View.VISIBLE
            ll_main_sub_bottombar.visibility = View.GONE
        } else if (fragment is SchemaFragment) {
            iv_main_header.visibility = View.GONE
            tv_main_header.visibility = View.GONE
            tv_main_back.visibility = View.VISIBLE
            tv_main_bottom_right.text = getString(R.string.new_line)
            tv_main_bottom_right.visibility = View.VISIBLE
            ll_main_primary_bottombar.visibility = View.GONE
            ll_main_sub_bottombar.visibility = View.VISIBLE
        } else if (fragment is FormFragment) {
            // The FormFragment itself serves as the FormListener that the cancel button calls.
            mFormListener = fragment
            iv_main_header.visibility = View.GONE
            tv_main_header.visibility = View.GONE
            tv_main_back.visibility = View.GONE
            tv_main_bottom_right.text = getString(R.string.cancel)
            tv_main_bottom_right.visibility = View.VISIBLE
            ll_main_primary_bottombar.visibility = View.GONE
            ll_main_sub_bottombar.visibility = View.VISIBLE
        } else if (fragment is DocumentFragment) {
            iv_main_header.visibility = View.VISIBLE
            tv_main_header.text = getString(R.string.documents)
            tv_main_header.visibility = View.VISIBLE
            tv_main_back.visibility = View.VISIBLE
            tv_main_bottom_right.visibility = View.GONE
            ll_main_primary_bottombar.visibility = View.GONE
            ll_main_sub_bottombar.visibility = View.VISIBLE
        }
    }

    //region HANDLER

    private fun startHandler() {
        // Created on the main thread during onCreate, so it posts to the main looper and the
        // runnable may touch views.
        mTimerHandler = Handler()
        val handlerTask = object : Runnable {
            override fun run() {
                // Checked before each redraw, so a run already queued when onDestroy nulls the
                // handler does nothing and does not reschedule.
                if (mTimerHandler != null) {
                    refreshLayouts()
                    mTimerHandler?.postDelayed(this, 5000)
                }
            }
        }

        // The first redraw runs at once, and each run after that comes 5000 ms later.
        mTimerHandler?.post(handlerTask)
    }


    private fun refreshLayouts() {
        val currentDate = Calendar.getInstance().time
        // Formats are built on each tick with the device locale: "yyyy-MM-dd", 24-hour "HH:mm" and
        // "EEEE" for the full weekday name.
        var df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        tv_main_date.text = df.format(currentDate)
        df = SimpleDateFormat("HH:mm", Locale.getDefault())
        tv_main_time.text = df.format(currentDate)
        df = SimpleDateFormat("EEEE", Locale.getDefault())
        tv_main_day.text = df.format(currentDate)
        // The level is read twice per tick. For example, level 37 and scale 200 give 18.5; the
        // label shows "19%" and, because 18.5 ≤ 20, it turns red with the low-battery icon.
        tv_main_battery_state.text = getBatteryLevel().roundToInt().toString() + "%"
        if (getBatteryLevel() <= 20) {
            tv_main_battery_state.setTextColor(ContextCompat.getColor(this, R.color.redColor))
            iv_main_battery_icon.setImageResource(R.mipmap.battery_low)
        } else {
            tv_main_battery_state.setTextColor(ContextCompat.getColor(this, R.color.greenColor))
            iv_main_battery_icon.setImageResource(R.mipmap.battery)
        }
        if (isConnected(this)) {
            tv_main_network_state.text = getString(R.string.connected)
            tv_main_network_state.setTextColor(ContextCompat.getColor(this, R.color.greenColor))

        } else {
            tv_main_network_state.text = getText(R.string.not_connected)
            tv_main_network_state.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        }
    }

    //endregion
    //region SYSTEM

    fun showProgress(show: Boolean, target: View) {
        // Visibility is set at once and again when each alpha animation ends, so the final state
        // holds. When show is true, the target hides and the progress bar shows; when it is false,
        // the reverse.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        target.visibility = if (show) View.GONE else View.VISIBLE
        target.animate().setDuration(shortAnimTime.toLong()).alpha(if (show) 0f else 1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        target.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })
        pb_main_progress.visibility = if (show) View.VISIBLE else View.GONE
        pb_main_progress.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 1f else 0f))
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        pb_main_progress.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
    }

    fun getBatteryLevel(): Float {
        // With a null receiver, registerReceiver registers nothing and only returns the sticky
        // ACTION_BATTERY_CHANGED intent. A missing intent or a missing extra yields the fallback
        // 50; level 45 with scale 100 yields 45.0.
        val batteryIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryIntent == null) return 50f
        val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return if (level == -1 || scale == -1) {
            50f
        } else level.toFloat() / scale.toFloat() * 100.0f
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // With IMMERSIVE, a swipe brings the bars back and they stay until these flags are set
        // again, which happens on focus gain and when the keyboard closes.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    /**
     * The month is passed on as DatePickerDialog gives it, zero-based (0–11).
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        mDateSet?.onDateSet(year, month, day)
    }

    override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
        mTimeSet?.onTimeSet(hour, minute)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A photo result carries no data to the listener. A signature result passes the file-name
        // extra, or an empty string when it is missing.
        if (requestCode == PhotoField.PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            photoListener?.onPhotoReady()
        }
        if (requestCode == SignatureField.SIGNATURE_REQUEST_CODE && resultCode == RESULT_OK) {
            signatureListener?.onSignatureReady(data?.getStringExtra(SignatureActivity.SIGNATURE_FILE_NAME) ?: "")
        }
    }

    override fun onDestroy() {
        // Stops keyboard callbacks, and nulling the handler ends the five-second refresh loop on
        // its next run.
        mKeyboardListener?.unregister()
        mTimerHandler = null
        super.onDestroy()
    }
    //endregion
    companion object {
        /**
         * Request code passed with the permission request in verifyStoragePermissions.
         */
        const val STORAGE_REQUEST = 1
    }
}
