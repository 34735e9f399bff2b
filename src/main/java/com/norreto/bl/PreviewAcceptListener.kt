/*
 * Callback interface with a single no-argument method, onPreviewAccepted.
 */
package com.norreto.bl

interface PreviewAcceptListener {
    fun onPreviewAccepted()
}
