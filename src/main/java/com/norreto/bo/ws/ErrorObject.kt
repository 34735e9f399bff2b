/*
 * Error reply holding a numeric code and its message text.
 */
package com.norreto.bo.ws

data class ErrorObject(val code: Long, val message: String)
