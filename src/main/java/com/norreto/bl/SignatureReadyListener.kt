/*
 * Callback interface that receives the file name of a ready signature.
 */
package com.norreto.bl

interface SignatureReadyListener {
    fun onSignatureReady(filename: String)
}
