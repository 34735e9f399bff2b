/*
 * Logs the user out when the app's task is removed, provided a user is logged in. It sends a
 * logout web call through Executor, clears local user data and then stops the service.
 */
package com.norreto

import android.app.Service
import android.content.Intent

import com.norreto.bc.Executor
import com.norreto.bc.ServiceConnector
import com.norreto.bl.UserManager
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.LogoutObject

class LogoutService : Service() {

    /**
     * Returning null means this service cannot be bound and can only be started.
     */
    override fun onBind(intent: Intent?) = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        logout()
        stopSelf()
    }

    private fun logout() {
        if (!UserManager.isLoggedIn(this)) {
            return
        }
        val callObject = CallObject("logout", LogoutObject())
        // The Executor is not kept and gets no callbacks, so the server's answer is ignored; local
        // data is reset right after the call starts, not after it ends.
        Executor.launchService(ServiceConnector.instance.logout(callObject))
        UserManager.resetUserData(this)
    }
}
