package belrovan.blogger

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import belrovan.blogger.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("belrovan.blogger.preferences", Context.MODE_PRIVATE)

/** The fragment that the nav host shows now. */
fun MainActivity.current(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

fun MainActivity.snackbarText(): String? {
    idle()
    return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}

fun MainActivity.clickSnackbarAction() = findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()

fun MainActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity
