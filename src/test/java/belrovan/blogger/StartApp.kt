/*
 * Asks the package manager for the package's launch intent, resolved from the manifest, and builds
 * that activity through Robolectric. Native graphics mode makes drawing produce real pixels. The
 * decor view is laid out and idled, its visible texts are printed, and it is rendered into a 1080
 * x 1920 bitmap saved as PNG.
 */
package belrovan.blogger

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: the app's start in its host. Starts the launcher activity that the manifest names, as
 * Android's launcher would, prints the texts on its screen and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class name comes only as a string, so the cast to Class<Activity> is unchecked.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val root = Robolectric.buildActivity(type, launch).setup().get().window.decorView
        layOut(root)
        idle()
        printTexts(root)
        // The bitmap matches the size layOut uses, so the drawing fills it exactly.
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to " + File("target/screen.png").absolutePath)
    }

    private fun printTexts(view: View) {
        // Views that are not visible are skipped along with their whole subtree, and empty texts
        // are not printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("on screen: " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
