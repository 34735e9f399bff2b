/*
 * Sets up process-wide services when the app starts: it registers ConnectivityWatcher as a network
 * callback, then initializes DBFlow with AppDatabase under AppDatabase.NAME. onTerminate undoes
 * both in reverse order before calling super. ConnectivityWatcher is one shared object, so the
 * instance registered here is the one unregistered later.
 */
package com.norreto

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build

import androidx.core.content.ContextCompat

import com.norreto.bc.AppDatabase
import com.norreto.util.ConnectivityWatcher
import com.dbflow5.config.DatabaseConfig
import com.dbflow5.config.FlowConfig
import com.dbflow5.config.FlowManager
import com.dbflow5.database.AndroidSQLiteOpenHelper

class ApplicationObject : Application() {
    override fun onCreate() {
        super.onCreate()
        registerNetworkCallback()
        buildDatabase()
    }

    private fun buildDatabase() {
        // DBFlow must be initialized before any AppDatabase table is read or written; doing it in
        // onCreate runs it before any activity or service starts.
        FlowManager.init(
            FlowConfig.Builder(this)
                .database(
                    DatabaseConfig.Builder(
                        AppDatabase::class,
                        AndroidSQLiteOpenHelper.createHelperCreator(this)
                    )
                        .databaseName(AppDatabase.NAME)
                        .build()
                )
                .build()
        )
    }

    private fun registerNetworkCallback() {
        // NetworkRequest.Builder and registerNetworkCallback need API 21, so older devices skip
        // registration and receive no network callbacks.
        if (Build.VERSION.SDK_INT >= 21) {
            val networkRequest = NetworkRequest.Builder().build()
            // If the service lookup returns null, the safe call skips registration without any
            // error.
            ContextCompat.getSystemService(this, ConnectivityManager::class.java)?.registerNetworkCallback(networkRequest,
                ConnectivityWatcher)
        }
    }

    private fun unregisterNetworkCallback() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The same SDK check as at registration keeps the unregister call from running on
            // devices where nothing was registered.
            ContextCompat.getSystemService(this, ConnectivityManager::class.java)?.unregisterNetworkCallback(ConnectivityWatcher)
        }
    }

    override fun onTerminate() {
        unregisterNetworkCallback()
        // The database is released only after the callback is removed, and before the
        // Application's own teardown.
        FlowManager.destroy()
        super.onTerminate()
    }
}
