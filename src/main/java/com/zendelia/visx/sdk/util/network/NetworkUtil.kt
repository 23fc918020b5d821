package com.zendelia.visx.sdk.util.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtil {

    /**
     * Use this method before making network calls to checkout if there
     * is available network.
     *
     * @param context
     * for interaction between app and android system.
     * @return {@code false} if have no network or {@code true} if network available.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // Stays false when there is no active network or none of the listed transports is present.
        var result = false
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, a network counts as available only if it uses Wi-Fi, cellular,
            // Ethernet or Bluetooth transport; VPN and other transports on their own return false.
            val networkCapabilities = cm.activeNetwork ?: return false

            val actNw =
                cm.getNetworkCapabilities(networkCapabilities) ?: return false

            result = when {
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                else -> false
            }
        } else {
            // Before API 23, the deprecated NetworkInfo is used, and a null active network leaves
            // the result false.
            cm.run {
                cm.activeNetworkInfo?.run {
                    if (isConnected) {
                        result = true
                    }
                }
            }
        }
        return result
    }
}
