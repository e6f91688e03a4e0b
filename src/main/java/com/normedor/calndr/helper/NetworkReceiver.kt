/*
 * Receives broadcasts without acting on them; its companion property reports whether the
 * application context's ConnectivityManager sees an active network.
 */
package com.normedor.calndr.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }

    companion object {
        /**
         * False when there is no active network info or the network is neither connected nor
         * connecting.
         */
        val isNetworkAvailable: Boolean
            get() = (MyApplication.instance.application
                ?.applicationContext
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnectedOrConnecting
                ?: false
    }
}
