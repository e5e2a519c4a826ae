// Stand-in for org.alfonz.utility.DownloadUtility (Alfonz library, not served here): only what the app calls.
package org.alfonz.utility

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

object DownloadUtility {
    /** Hands [url] to Android's DownloadManager, saved as [fileName] in the public Downloads folder. */
    @JvmStatic
    fun downloadFile(context: Context, url: String, fileName: String): Long {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        return (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
