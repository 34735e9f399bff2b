/*
 * Login reply: the inherited error and id, plus the login results.
 */
package com.norreto.bo.ws

data class LoginResponse(val result : LoginResults
) : BaseResponse()
