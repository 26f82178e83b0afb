/*
 * Tells whether the active network is connected; with no active network, null does not equal true,
 * so the result is false.
 */
package com.talrerel.common.android.network.connectivity

import android.content.Context
import android.net.ConnectivityManager

object Connectivity {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
