// Stand-in for org.alfonz.utility.NetworkUtility (Alfonz library, not served here): only what the app calls.
package org.alfonz.utility

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtility {
    /** Whether the device has a connected network. */
    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
