// Stand-in for the share-to-social library (belrovan.sharetosocial), which no registry here serves:
// only the members the app calls, opening store pages and the system share sheet.
package belrovan.sharetosocial

import android.content.Context
import android.content.Intent
import android.net.Uri

object ShareActions {
    private const val STORE_PAGE = "https://play.google.com/store/apps/details?id="

    /** Opens the store page of the app with [appId]. */
    @JvmStatic
    fun showSecondApp(context: Context, appId: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + appId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Offers this app's store link through the system share sheet. */
    @JvmStatic
    fun shareAppToGeneral(context: Context) {
        val name = context.applicationInfo.loadLabel(context.packageManager)
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name)
            .putExtra(Intent.EXTRA_TEXT, "$name: $STORE_PAGE${context.packageName}")
        context.startActivity(Intent.createChooser(share, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
