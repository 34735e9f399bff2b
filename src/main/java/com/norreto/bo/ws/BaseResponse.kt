/*
 * Shared reply fields: a nullable error and the numeric reply id.
 */
package com.norreto.bo.ws

open class BaseResponse {
    val error: ErrorObject? = null
    val id: Long = 0
}
