/*
 * Call envelope: method and params, plus a fixed jsonrpc "2.0" and an id of 3 that equals ignores.
 */
package com.norreto.bo.ws

data class CallObject(val method : String, val params: Any) {
    val jsonrpc = "2.0"
    val id = 3
}
