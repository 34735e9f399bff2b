/*
 * Holds the username and password as login parameters.
 */
package com.norreto.bo.ws

data class LoginObject(val username: String, val password: String)
