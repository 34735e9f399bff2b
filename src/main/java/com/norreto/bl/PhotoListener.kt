/*
 * Callback interface with a single no-argument method, onPhotoReady.
 */
package com.norreto.bl

interface PhotoListener {
    fun onPhotoReady()
}
