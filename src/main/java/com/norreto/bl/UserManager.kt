/*
 * Keeps the signed-in user's id, name, token and chosen post in private shared preferences and
 * mirrors them into in-memory properties. Both save methods write through editPref and then call
 * restoreUserData, which reloads all five properties from storage. isLoggedIn reads storage
 * directly, while resetUserData clears storage but leaves the in-memory values unchanged.
 */
package com.norreto.bl

import android.content.Context
import android.content.SharedPreferences
import com.norreto.bo.ws.LoginResults
import com.norreto.util.put
import com.norreto.util.remove
import com.norreto.util.transaction
import com.dbflow5.StringUtils

object UserManager {
    private const val SHARED_PREF_NAME = "norreto.user"
    private const val USER_NAME = "UserName"
    private const val USER_ID = "UserId"
    private const val USER_TOKEN = "UserToken"
    private const val USER_POST_ID = "UserPostId"
    private const val USER_POST_NAME = "UserPostName"

    /**
     * Reading any of these before a save or restore call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var id: String
    lateinit var name: String
    lateinit var token: String
    lateinit var postId: String
    lateinit var postName: String

    private fun pref(context: Context): SharedPreferences {
        return context.getSharedPreferences(SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
    }

    private fun editPref(context: Context, action: (SharedPreferences.Editor) -> SharedPreferences.Editor) {
        val shared = pref(context)
        shared.transaction(action)
    }

    fun saveUserData(context: Context, user: LoginResults) {
        editPref(context) { edit ->
            edit.put(
                USER_ID to user.id,
                USER_NAME to user.name,
                USER_TOKEN to user.token)
        }
        // Reloading refreshes every property, so the post fields saved earlier are kept in memory
        // too.
        restoreUserData(context)
    }

    fun savePostIdandName(context: Context, postId: String, postName: String) {
        editPref(context) { edit ->
            edit.put(
                USER_POST_ID to postId,
                USER_POST_NAME to postName)
        }
        restoreUserData(context)
    }

    fun restoreUserData(context: Context) {
        val pref = pref(context)
        // A missing key falls back to an empty string, so after a reset these properties become
        // empty rather than unset.
        id = pref.getString(USER_ID, "") as String
        name = pref.getString(USER_NAME, "") as String
        token = pref.getString(USER_TOKEN, "") as String
        postId = pref.getString(USER_POST_ID, "") as String
        postName = pref.getString(USER_POST_NAME, "") as String
    }

    fun isLoggedIn(context: Context): Boolean {
        // The null default means a missing key and a stored empty id both count as logged out.
        return !StringUtils.isNullOrEmpty(pref(context).getString(USER_ID, null))
    }

    /**
     * After this call, isLoggedIn returns false, but the properties keep their old values until
     * restoreUserData runs.
     */
    fun resetUserData(context: Context) {
        editPref(context) { edit ->
            edit.remove(
                USER_ID,
                USER_NAME,
                USER_TOKEN,
                USER_POST_ID,
                USER_POST_NAME
            )
        }
    }

}
