package belrovan.blogger.main.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.Fragment

private const val LANGUAGE_DEFAULT_ISO3 = "eng"
private const val REQUEST_CODE_FILE_PICKER = 51426
/**
 * Matches every MIME type, so the picker applies no file-type filter.
 */
private const val INTENT_FILE_TYPE = "*/*"
private const val CHARSET_DEFAULT = "UTF-8"
private const val DATABASES_SUB_FOLDER = "/databases"
private const val DESKTOP_USER_AGENT =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

/**
 * The web view of the blog screens: desktop mode, and a page's file input answered through the fragment
 * set by [setListener], which hands the picked file back through [onActivityResult].
 */
class AdvancedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var fragment: Fragment? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    init {
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?
            ): Boolean {
                val host = fragment ?: return false
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                val pick = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(INTENT_FILE_TYPE)
                host.startActivityForResult(pick, REQUEST_CODE_FILE_PICKER)
                return true
            }
        }
    }

    fun setListener(fragment: Fragment) {
        this.fragment = fragment
    }

    /** Desktop user agent and a wide view port when [enabled], the mobile defaults otherwise. */
    fun setDesktopMode(enabled: Boolean) {
        settings.userAgentString = if (enabled) DESKTOP_USER_AGENT else null
        settings.useWideViewPort = enabled
        settings.loadWithOverviewMode = enabled
    }

    fun onDestroy() {
        fragment = null
        destroy()
    }

    /** Gives the page the picked file, or nothing when the pick was cancelled. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_FILE_PICKER) return
        val picked = data?.data?.takeIf { resultCode == Activity.RESULT_OK }
        fileCallback?.onReceiveValue(picked?.let { arrayOf(it) })
        fileCallback = null
    }
}
