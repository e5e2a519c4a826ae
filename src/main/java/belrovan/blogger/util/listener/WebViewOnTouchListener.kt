/*
 * Gives the touched view focus on press and release so it can receive key events, without
 * consuming the touch.
 */
package belrovan.blogger.util.listener

import android.view.MotionEvent
import android.view.View
import belrovan.blogger.util.logd

class WebViewOnTouchListener : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        logd(this, "onTouch called")
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                if (!view!!.hasFocus()) {
                    view.requestFocus()
                }
            }
        }
        // Returning false leaves the touch to the view's own handling.
        return false
    }
}
