package com.norreto.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * The network callback that ApplicationObject registers. Whether the device is online is read
 * from ConnectivityManager at each isConnected call, so the callback itself keeps no state.
 */
object ConnectivityWatcher : ConnectivityManager.NetworkCallback()

/**
 * True when the active network is connected; false with no network or no ConnectivityManager.
 */
fun isConnected(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return manager?.activeNetworkInfo?.isConnected == true
}
