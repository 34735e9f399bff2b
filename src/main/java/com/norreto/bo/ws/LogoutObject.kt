/*
 * Logout parameters; the token defaults to UserManager.token, read when each instance is built.
 */
package com.norreto.bo.ws

import com.norreto.bl.UserManager

data class LogoutObject(val token: String = UserManager.token)
