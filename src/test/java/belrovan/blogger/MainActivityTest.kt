/*
 * Tests MainActivity's navigation drawer, back handling, blog list, detail menu and rate reminder
 * under Robolectric. Drawer items are clicked through the NavigationView menu with the drawer
 * opened without animation. settleDrawer then runs the closing slide to its end, so later checks
 * see the drawer shut. Store, share and mail actions are each checked by the intent they start,
 * read from the activity's shadow. The rate reminder is driven by rateCounter in the same
 * preferences file the activity reads.
 */
package belrovan.blogger

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import belrovan.blogger.main.MainActivity
import belrovan.blogger.main.internal.AdvancedWebView
import belrovan.blogger.main.ui.blogs.BlogsFragment
import belrovan.blogger.main.ui.home.HomeFragment
import belrovan.blogger.util.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * This is the store page prefix that ShareActions builds links from; each store check appends
     * an app id to it.
     */
    private val store = "https://play.google.com/store/apps/details?id="

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)

    private fun MainActivity.clickDrawerItem(id: Int) {
        // The drawer is opened without animation so the item sees an open drawer. settleDrawer
        // then finishes the close that follows the click.
        drawer().openDrawer(GravityCompat.START, false)
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        settleDrawer()
    }

    /** Opens the blog list from the drawer and lays its rows out. */
    private fun MainActivity.showList(): RecyclerView {
        clickDrawerItem(R.id.nav_blog_list)
        val list = findViewById<RecyclerView>(R.id.recycler_view_blogs)
        // RecyclerView creates rows only during layout, so without this
        // findViewHolderForAdapterPosition would return null.
        layOut(list)
        return list
    }

    private fun mailTo(intent: Intent, subject: String) {
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // Every mail goes to the contact address from resources, as a mailto data URI with the
        // subject as an extra.
        assertEquals("mailto:" + RuntimeEnvironment.getApplication().getString(R.string.action_dialog_contact_email), intent.dataString)
        assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun drawerItemsNavigateOpenStorePagesShareAndMailAndCloseTheDrawer() {
        val activity = launchMain().get()
        activity.clickDrawerItem(R.id.nav_blog_list)
        assertTrue(activity.current() is BlogsFragment)
        activity.clickDrawerItem(R.id.nav_home)
        assertTrue(activity.current() is HomeFragment)

        // These three items each open a store page: the mobile version's app id, this package, and
        // the pro version's app id.
        activity.clickDrawerItem(R.id.nav_mobile_version)
        assertEquals(store + activity.getString(R.string.mobile_version_app_id), activity.nextStarted().dataString)
        activity.clickDrawerItem(R.id.nav_rate_app)
        assertEquals(store + activity.packageName, activity.nextStarted().dataString)
        activity.clickDrawerItem(R.id.nav_remove_ads)
        assertEquals(store + activity.getString(R.string.pro_version_app_id), activity.nextStarted().dataString)
        activity.clickDrawerItem(R.id.nav_share)
        // Share goes through a chooser, so the real send intent sits in EXTRA_INTENT, and its text
        // ends with this app's store link.
        val share = activity.nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(store + activity.packageName))
        // Contact: no ad can load, so the mail opens at once.
        activity.clickDrawerItem(R.id.nav_contact)
        // loadAd reports its failure inside the call, so onClosed has already started the mail by
        // the time clickDrawerItem returns.
        mailTo(activity.nextStarted(), activity.getString(R.string.email_subject, activity.getString(R.string.app_name)))
        assertFalse(activity.isDrawerOpen())
    }

    @Test
    fun backClosesTheDrawerFirstAsksBeforeExitOnHomeAndElseGoesBack() {
        val activity = launchMain().get()
        // The first back only closes the open drawer and shows no exit snackbar.
        activity.drawer().openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        activity.settleDrawer()
        assertFalse(activity.isDrawerOpen())
        assertNull(activity.snackbarText())

        // A second back on home, with the drawer shut, shows the exit snackbar. The activity keeps
        // running until the snackbar's action is clicked.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.snackbar_exit), activity.snackbarText())
        assertFalse(activity.isFinishing)
        activity.clickSnackbarAction()
        assertTrue(activity.isFinishing)

        val other = launchMain().get()
        // After a blog row opens its detail screen, back returns to the list rather than asking to
        // exit. idle lets the navigation transactions run.
        other.showList().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        other.onBackPressed()
        idle()
        assertTrue(other.current() is BlogsFragment)
    }

    @Test
    fun blogListRowsOpenEachBlogInTheDetailScreenWithItsMenu() {
        val activity = launchMain().get()
        val names = activity.resources.getStringArray(R.array.blognames)
        val list = activity.showList()
        // The list has one row per entry in the blognames array.
        assertEquals(names.size, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Row 1 shows its position as id "1" and the name names[1]. Its goto icon opens
        // blogurls[1], so the two arrays must line up by index.
        assertEquals("1", row.findViewById<TextView>(R.id.list_item_blog_id).text)
        assertEquals(names[1], row.findViewById<TextView>(R.id.list_item_blog_name).text)

        row.findViewById<View>(R.id.goto_icon).performClick()
        idle()
        val detail = activity.current() as HomeFragment
        val webView = detail.requireView().findViewById<AdvancedWebView>(R.id.fragment_main_webview)
        assertEquals(activity.resources.getStringArray(R.array.blogurls)[1], shadowOf(webView).lastLoadedUrl)
        // In the detail menu, rate opens this app's store page, and report page mails the contact
        // address with the blog's name in the subject.
        shadowOf(activity).clickMenuItem(R.id.action_detail_rate_app)
        assertEquals(store + activity.packageName, activity.nextStarted().dataString)
        shadowOf(activity).clickMenuItem(R.id.action_detail_report_page)
        mailTo(activity.nextStarted(), activity.getString(R.string.report_page_email, names[1]))
    }

    @Test
    fun addMyBlogMailsTheContactAddress() {
        val activity = launchMain().get()
        activity.showList()
        // The list's floating button mails the contact address, asking to add a blog.
        activity.findViewById<View>(R.id.fab_blogs).performClick()
        mailTo(activity.nextStarted(), activity.getString(R.string.action_contact_add_my_blog_to_list, activity.getString(R.string.app_name)))
    }

    @Test
    fun rateReminderAdvancesEachStartAndShowsAtFifteen() {
        val preferences = Preferences(RuntimeEnvironment.getApplication())
        preferences.rateCounter = 3
        val activity = launchMain().get()
        // At 3, a start advances the counter to 4, which is below the threshold, so no reminder
        // shows. Ten seconds of looper time let anything the start posted run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(4, preferences.rateCounter)
        assertNull(activity.snackbarText())

        // At 15, a start resets the counter to 0 and shows the rate snackbar. Its action opens the
        // store page and sets disableRateAppPopup.
        preferences.rateCounter = 15
        val reminded = launchMain().get()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(0, preferences.rateCounter)
        assertEquals(reminded.getString(R.string.snackbar_rate_app), reminded.snackbarText())
        reminded.clickSnackbarAction()
        assertEquals(store + reminded.packageName, reminded.nextStarted().dataString)
        assertTrue(preferences.disableRateAppPopup)

        // With the popup disabled, a start leaves the counter at 0, so it no longer advances.
        launchMain()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(0, preferences.rateCounter)
    }
}
