/*
 * Support code shared by the Robolectric tests. Each launch builds a fresh MainActivity through
 * its whole lifecycle, and tests run posted main-looper work before they read the screen. prefs
 * opens the file Preferences uses, so tests can write keys that the app only reads.
 */
package belrovan.blogger

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import belrovan.blogger.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * setup runs create, start, resume and visible, so the views and the nav host's fragment exist
 * when it returns.
 */
fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * This name must match the one in Preferences, or writes made here never reach the app.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("belrovan.blogger.preferences", Context.MODE_PRIVATE)

/** The fragment that the nav host shows now. */
fun MainActivity.current(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

/** Measures and lays [view] out on a 1080 x 1920 screen. */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

/** Lets the drawer's closing slide, which Robolectric draws no frames for, run to its end. */
fun MainActivity.settleDrawer() {
    // Looper time is advanced one second, then computeScroll steps the drawer's slide to its end,
    // and idle runs whatever that posts.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    findViewById<DrawerLayout>(R.id.drawer_layout).computeScroll()
    idle()
}

fun MainActivity.snackbarText(): String? {
    // Idling first lets a posted snackbar appear. The safe calls make the result null when no
    // snackbar is on screen.
    idle()
    return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}

fun MainActivity.clickSnackbarAction() = findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()

fun MainActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity
