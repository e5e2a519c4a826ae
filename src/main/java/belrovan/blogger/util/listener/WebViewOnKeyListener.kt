/*
 * Routes back-key presses on a WebView: it steps back through the page history, or else hands the
 * press to the drawer host.
 */
package belrovan.blogger.util.listener

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import belrovan.blogger.util.logd
import java.lang.ref.WeakReference

class WebViewOnKeyListener(drawerStateListener: DrawerStateListener) : View.OnKeyListener {

    /**
     * The host is held weakly, so this listener does not keep it alive; once the host is gone,
     * back keys are not consumed.
     */
    private val mDrawerStateListener: WeakReference<DrawerStateListener> = WeakReference(drawerStateListener)

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        logd(this, "onKey called")
        if (event?.action == KeyEvent.ACTION_DOWN) {
            val webView = view as WebView
            val listener = mDrawerStateListener.get()
            // Back key: go back in the WebView history unless the drawer is open
            if (listener != null && keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack() && !listener.isDrawerOpen()) {
                    webView.goBack()
                } else {
                    listener.onBackButtonPressed()
                }
                // Consuming the down event stops the system's default back action.
                return true
            }
        }
        return false
    }
}
