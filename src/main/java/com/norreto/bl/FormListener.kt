/*
 * Callback interface with a single no-argument method, onCancelled.
 */
package com.norreto.bl

interface FormListener {
    fun onCancelled()
}
