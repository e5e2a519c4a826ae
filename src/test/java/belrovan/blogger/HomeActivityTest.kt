/*
 * Checks HomeActivity's start screen. A first launch stays put until its start button is clicked.
 * The click starts MainActivity and stores startClicked in Preferences. A later launch shares the
 * same application within the test, so it reads that flag and starts MainActivity at once.
 */
package belrovan.blogger

import android.content.ComponentName
import androidx.appcompat.app.AppCompatDelegate
import belrovan.blogger.home.HomeActivity
import belrovan.blogger.main.MainActivity
import belrovan.blogger.util.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startIsRememberedAndLaterLaunchesGoStraightOn() {
        // Asserts that AppCompat's process-wide flag for vector drawables from resources is on
        // before any activity is built.
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled())
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Nothing has been started yet, because the first launch waits for the click.
        assertNull(shadowOf(first).nextStartedActivity)

        first.findViewById<android.view.View>(R.id.home_start_button).performClick()
        assertEquals(ComponentName(first, MainActivity::class.java), shadowOf(first).nextStartedActivity.component)
        assertTrue(Preferences(RuntimeEnvironment.getApplication()).startClicked)

        val later = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(ComponentName(later, MainActivity::class.java), shadowOf(later).nextStartedActivity.component)
        // The later launch goes on to MainActivity without finishing itself.
        assertFalse(later.isFinishing)
    }
}
