/*
 * Shows the app version, then after a delay opens MainActivity and finishes itself.
 */
package com.norreto.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.norreto.BuildConfig
import com.norreto.R
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Formats the BuildConfig version name into the version string resource.
        tv_splash_version.text = getString(R.string.version, BuildConfig.VERSION_NAME)
        initHandler()

    }

    private fun initHandler() {
        // Waits 2000 ms; finish keeps back navigation from returning to the splash.
        Handler().postDelayed({
            val i = Intent(this, MainActivity::class.java)
            startActivity(i)
            finish()
        }, 2000)
    }
}
