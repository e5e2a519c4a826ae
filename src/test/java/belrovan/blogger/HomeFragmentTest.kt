/*
 * Drives HomeFragment's web view inside MainActivity under Robolectric, covering loading states,
 * rotation, pull to refresh, link handling, settings from preferences, the back key, the file
 * chooser and the main menu. No real page loads, so the tests take the WebViewClient and
 * WebChromeClient from the web view's shadow and call their callbacks directly. Private helpers
 * read the swipe layouts' refresh listeners and the view's key listener by reflection.
 * Connectivity is cut through the ConnectivityManager shadow. Preference keys are written straight
 * to the app's file before a new launch, so that launch reads them.
 */
package belrovan.blogger

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import belrovan.blogger.main.MainActivity
import belrovan.blogger.main.internal.AdvancedWebView
import belrovan.blogger.main.ui.home.HomeFragment
import org.alfonz.view.StatefulLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * Each helper looks in the fragment the nav host shows now, so after navigation or rotation it
     * finds the current views rather than stale ones.
     */
    private fun MainActivity.webView() = current().requireView().findViewById<AdvancedWebView>(R.id.fragment_main_webview)
    private fun MainActivity.state() = (current().requireView() as StatefulLayout).state
    private fun MainActivity.swipeable(id: Int) = current().requireView().findViewById<SwipeRefreshLayout>(id)

    /**
     * The field is looked up on [type], not on the owner's runtime class, so a subclass instance
     * can be read through a superclass field such as View's listener holder.
     */
    private fun field(owner: Any, type: Class<*>, name: String): Any? =
        type.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** What a swipe on [layout] calls: its refresh listener. */
    private fun listenerOf(layout: SwipeRefreshLayout) =
        field(layout, SwipeRefreshLayout::class.java, "mListener") as SwipeRefreshLayout.OnRefreshListener?

    /** Presses back on [webView] as View.dispatchKeyEvent would, which the web view's test double leaves out. */
    private fun pressBack(webView: AdvancedWebView) {
        // View keeps its listeners in a private holder object; the key listener found there is
        // called with a back key-down, just as dispatchKeyEvent would pass it.
        val info = field(webView, View::class.java, "mListenerInfo")!!
        (field(info, info.javaClass, "mOnKeyListener") as View.OnKeyListener)
            .onKey(webView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    private fun goOffline() {
        // A null active network makes NetworkUtility.isOnline return false, because its null-safe
        // isConnected check compares against true.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    @Test
    fun blogLoadsWithProgressThenShowsContentOrEmptyAndSurvivesRotation() {
        val controller = launchMain()
        val activity = controller.get()
        val webView = activity.webView()
        // The first load is the blog URL, and the layout stays in the progress state until a page
        // finishes.
        assertEquals(activity.getString(R.string.blogger_blog_url), shadowOf(webView).lastLoadedUrl)
        assertEquals(StatefulLayout.STATE_PROGRESS, activity.state())

        val client = shadowOf(webView).webViewClient
        // Request and error are passed as null, because the test only signals that an error
        // happened; the finish that follows then ends in the empty state.
        client.onReceivedError(webView, null, null)
        client.onPageFinished(webView, webView.url)
        assertEquals(StatefulLayout.STATE_EMPTY, activity.state())
        // Once the blog URL is pushed into history, the next finish switches the layout to
        // content.
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.blogger_blog_url))
        client.onPageFinished(webView, webView.url)
        assertEquals(StatefulLayout.STATE_CONTENT, activity.state())

        val fragment = activity.current()
        // recreate rebuilds the activity as a rotation would. The same fragment instance comes
        // back with a new web view, which still shows content and the blog URL.
        controller.recreate()
        val rotated = controller.get()
        assertSame(fragment, rotated.current())
        assertNotEquals(webView, rotated.webView())
        assertEquals(StatefulLayout.STATE_CONTENT, rotated.state())
        assertEquals(activity.getString(R.string.blogger_blog_url), rotated.webView().url)
    }

    @Test
    fun offlineShowsTheOfflineLayout() {
        goOffline()
        assertEquals(StatefulLayout.STATE_OFFLINE, launchMain().get().state())
    }

    @Test
    fun pullToRefreshReloadsTheCurrentPageOrToastsOfflineAndCanBeTurnedOff() {
        val activity = launchMain().get()
        // The content, offline and empty layouts all take the fragment itself as their refresh
        // listener, so a swipe on any of them refreshes.
        val layouts = listOf(R.id.container_content_swipeable, R.id.container_offline_swipeable, R.id.container_empty_swipeable)
            .map { activity.swipeable(it) }
        layouts.forEach { assertSame(activity.current(), listenerOf(it)) }
        shadowOf(activity.webView()).pushEntryToHistory("https://example.com/page")
        // A refresh started from the empty layout reloads the web view's current URL, the one
        // pushed into history. It also sets refreshing on all three layouts.
        listenerOf(layouts[2])!!.onRefresh()
        assertEquals("https://example.com/page", shadowOf(activity.webView()).lastLoadedUrl)
        assertTrue(layouts.all { it.isRefreshing })

        // While offline, a refresh shows the offline toast and clears refreshing on every layout
        // instead of loading.
        goOffline()
        listenerOf(layouts[1])!!.onRefresh()
        assertEquals(activity.getString(R.string.global_network_offline), ShadowToast.getTextOfLatestToast())
        assertFalse(layouts.any { it.isRefreshing })

        // commit stores the value before the next launch reads it. With pull_to_refresh off, that
        // launch gives the layout no listener, so a swipe does nothing.
        prefs().edit().putBoolean("pull_to_refresh", false).commit()
        val off = launchMain().get()
        assertNull(listenerOf(off.swipeable(R.id.container_content_swipeable)))
    }

    @Test
    fun linksDownloadOpenTheStoreStayInTheWebViewOrGoToAnApp() {
        val activity = launchMain().get()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient
        // For this link, getFileName takes the last path segment Report.PDF and drops the query.
        // The extension pdf is then lowercased and found among the downloadable types, and the
        // saved file keeps the name Report.PDF.
        val file = "https://example.com/files/Report.PDF?x=1"

        // With no permission granted, the link is still taken from the web view, but only a
        // read-storage request goes out. Granting write access lets the second try enqueue exactly
        // one download.
        assertTrue(client.shouldOverrideUrlLoading(webView, file))
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(client.shouldOverrideUrlLoading(webView, file))
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(file, request.uri.toString())
        // The download is saved in the public Downloads folder under the link's own file name.
        assertTrue(request.destination.toString().endsWith("/Download/Report.PDF"))

        // A store link for any app is taken over and opens this app's own store page instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=other"))
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, activity.nextStarted().dataString)

        // An ordinary page stays in the web view, so the method returns false, and the content
        // layout shows refreshing while it loads.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/post.html"))
        assertTrue(activity.swipeable(R.id.container_content_swipeable).isRefreshing)

        // Other schemes go to an app through startIntentActivity. Flags are cleared before
        // comparing, because that method adds FLAG_ACTIVITY_NEW_TASK.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")).toUri(0), activity.nextStarted().apply { flags = 0 }.toUri(0))
    }

    @Test
    fun linksThatAreNoFilesStayInTheWebView() {
        val webView = launchMain().get().webView()
        // For the folder link, Uri's last segment is files; for the other, it is page. Neither has
        // a dot, so substringAfterLast yields an empty extension, which is not in the list.
        val client = shadowOf(webView).webViewClient
        // Not downloads: a folder, and a path whose dot is not in its last segment.
        listOf("https://example.com/files/", "https://example.com/v1.2/page")
            .forEach { assertFalse(it, client.shouldOverrideUrlLoading(webView, it)) }
    }

    @Test
    fun zoomButtonsAndDesktopModeFollowThePreferences() {
        // Both preferences default to false, so the view gets no zoom controls and no wide
        // viewport.
        val plain = launchMain().get().webView().settings
        assertFalse(plain.builtInZoomControls)
        assertFalse(plain.useWideViewPort)

        // With both keys on, a new launch turns on zoom controls and a wide viewport, and sets a
        // desktop user agent, checked here by its X11 token.
        prefs().edit().putBoolean("show_zoom_buttons", true).putBoolean("show_desktop_mode", true).commit()
        val settings = launchMain().get().webView().settings
        assertTrue(settings.builtInZoomControls)
        assertTrue(settings.useWideViewPort)
        assertTrue(settings.userAgentString.contains("X11"))
    }

    @Test
    fun backKeyGoesBackInTheWebViewUnlessTheDrawerIsOpen() {
        val activity = launchMain().get()
        val webView = activity.webView()
        // When there is history to return to, back calls goBack once.
        shadowOf(webView).setCanGoBack(true)
        pressBack(webView)
        assertEquals(1, shadowOf(webView).goBackInvocations)

        // With the drawer open, back closes the drawer instead, so goBack is still counted once.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        pressBack(webView)
        activity.settleDrawer()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isDrawerOpen())

        // A fresh launch with no history shows the exit snackbar instead of going back.
        val other = launchMain().get()
        shadowOf(other.webView()).setCanGoBack(false)
        pressBack(other.webView())
        assertEquals(other.getString(R.string.snackbar_exit), other.snackbarText())
    }

    @Test
    fun fileInputGetsThePickedFileOrNothingWhenCancelled() {
        val activity = launchMain().get()
        val webView = activity.webView()
        val picked = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { picked.add(it) }
        val uri = Uri.parse("content://files/1")

        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, null))
            val started = shadowOf(activity).nextStartedActivityForResult
            // Only the low 16 bits are compared, because a fragment's own request code is carried
            // there and the upper bits mark the fragment.
            assertEquals(51426, started.requestCode and 0xffff)
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            assertEquals("*/*", started.intent.type)
            shadowOf(activity).receiveResult(started.intent, result, Intent().setData(uri))
        }
        // OK passes the data's uri as a one-item array. Cancel passes null, even though the result
        // intent also held a uri.
        assertArrayEquals(arrayOf(uri), picked[0])
        assertNull(picked[1])
    }

    @Test
    fun mainMenuExitFinishesAndLogoutClearsCookies() {
        val activity = launchMain().get()
        // Exit asks first, and only the snackbar's action finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_main_exit)
        assertEquals(activity.getString(R.string.snackbar_exit), activity.snackbarText())
        activity.clickSnackbarAction()
        assertTrue(activity.isFinishing)

        val other = launchMain().get()
        // A cookie set before logout is gone after the logout action, which removes all cookies.
        CookieManager.getInstance().setCookie("https://example.com", "session=1")
        shadowOf(other).clickMenuItem(R.id.action_main_logout)
        assertEquals(other.getString(R.string.snackbar_logout), other.snackbarText())
        other.clickSnackbarAction()
        assertNull(CookieManager.getInstance().getCookie("https://example.com"))
    }
}
