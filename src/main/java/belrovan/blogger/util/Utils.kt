package belrovan.blogger.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.snackbar.Snackbar

import belrovan.blogger.R
import belrovan.sharetosocial.ShareActions

private const val REQUEST_CODE_STORAGE_PERMISSION = 1001

/** File types that a link downloads instead of opening: documents, archives, media and apk. */
private val DOWNLOADABLE_EXTENSIONS = setOf(
    "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "txt", "zip", "rar", "7z", "gz", "tar",
    "mp3", "m4a", "wav", "ogg", "mp4", "avi", "mkv", "apk"
)

fun logd(caller: Any, message: String) {
    Log.d(caller.javaClass.simpleName, message)
}

/** Tags the line with the class that called it. */
fun logd(message: String) {
    Log.d(Throwable().stackTrace[1].className.substringAfterLast('.'), message)
}

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

/** Loads an interstitial and shows it once loaded; [onClosed] runs when it is closed or none could load. */
fun showInterstitialAds(context: Context, onClosed: () -> Unit = {}) {
    val ad = InterstitialAd(context)
    ad.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
    ad.adListener = object : AdListener() {
        override fun onAdLoaded() = ad.show()
        override fun onAdClosed() = onClosed()
        override fun onAdFailedToLoad(errorCode: Int) = onClosed()
    }
    ad.loadAd(AdRequest.Builder().build())
}

@JvmName("contextShowInterstitialAds")
fun Context.showInterstitialAds(onClosed: () -> Unit) = showInterstitialAds(this, onClosed)

@JvmName("contextStartMailActivity")
fun Context.startMailActivity(address: String, subject: String) {
    val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")).putExtra(Intent.EXTRA_SUBJECT, subject)
    startActivity(mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun startMailActivity(context: Context, address: String, subject: String) = context.startMailActivity(address, subject)

/** Hands [url] to an app that takes its scheme; false when none does, so the web view keeps it. */
fun startIntentActivity(context: Context, url: String): Boolean = try {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
} catch (e: ActivityNotFoundException) {
    false
}

/** Opens this app's store page. */
fun startStoreActivity(context: Context) = ShareActions.showSecondApp(context, context.packageName)

/** The last segment of the link's path, without its query. */
fun String.getFileName(): String = Uri.parse(this).lastPathSegment ?: this

fun String.isDownloadableFile(): Boolean =
    getFileName().substringAfterLast('.', "").lowercase() in DOWNLOADABLE_EXTENSIONS

fun checkPermissionWriteExternalStorage(fragment: Fragment) =
    checkPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun checkPermissionReadExternalStorage(fragment: Fragment) =
    checkPermission(fragment, Manifest.permission.READ_EXTERNAL_STORAGE)

/** True when [permission] is granted; else asks for it through [fragment]. */
private fun checkPermission(fragment: Fragment, permission: String): Boolean {
    val granted = ContextCompat.checkSelfPermission(fragment.requireContext(), permission) ==
        PackageManager.PERMISSION_GRANTED
    if (!granted) fragment.requestPermissions(arrayOf(permission), REQUEST_CODE_STORAGE_PERMISSION)
    return granted
}

fun snackbarExit(context: Context, view: View) =
    snackbar(view, context.getString(R.string.snackbar_exit), context.getString(R.string.snackbar_yes)) {
        (context as Activity).finish()
    }

fun snackbarRateApp(context: Context, view: View) =
    snackbar(view, context.getString(R.string.snackbar_rate_app), context.getString(R.string.snackbar_rate)) {
        startStoreActivity(context)
        Preferences(context).disableRateAppPopup = true
    }

/** Signs the web view out by clearing its cookies. */
fun snackbarLogout(context: Context, view: View) =
    snackbar(view, context.getString(R.string.snackbar_logout), context.getString(R.string.snackbar_yes)) {
        CookieManager.getInstance().removeAllCookies(null)
    }

private fun snackbar(view: View, message: String, action: String, onAction: () -> Unit) =
    Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(action) { onAction() }.show()
