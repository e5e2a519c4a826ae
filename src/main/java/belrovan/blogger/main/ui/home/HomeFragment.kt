package belrovan.blogger.main.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import belrovan.blogger.R
import belrovan.blogger.main.internal.AdvancedWebView
import belrovan.blogger.main.internal.TaskFragment
import belrovan.blogger.util.showInterstitialAds
import belrovan.blogger.util.getFileName
import belrovan.blogger.util.isDownloadableFile
import belrovan.blogger.util.checkPermissionReadExternalStorage
import belrovan.blogger.util.checkPermissionWriteExternalStorage
import belrovan.blogger.util.startIntentActivity
import belrovan.blogger.util.startMailActivity
import belrovan.blogger.util.startStoreActivity
import belrovan.blogger.util.Preferences
import belrovan.blogger.util.logd
import belrovan.blogger.util.toast
import belrovan.blogger.util.snackbarExit
import belrovan.blogger.util.snackbarLogout
import belrovan.blogger.util.listener.DrawerStateListener
import belrovan.blogger.util.listener.WebViewOnKeyListener
import belrovan.blogger.util.listener.WebViewOnTouchListener
import belrovan.sharetosocial.ShareActions

import org.alfonz.utility.DownloadUtility
import org.alfonz.utility.NetworkUtility
import org.alfonz.view.StatefulLayout

class HomeFragment : TaskFragment(), SwipeRefreshLayout.OnRefreshListener {
    // variables
    private var isMain = true
    private var progress = false
    private var adHandler: Handler? = null

    // references
    private lateinit var rootView: View
    private lateinit var stateLayout: StatefulLayout
    private lateinit var preferences: Preferences
    private lateinit var url: String
    private lateinit var passedBlogName: String
    /**
     * Nullable and reassigned in every onCreateView, because a retained fragment outlives its
     * views.
     */
    private var webView: AdvancedWebView? = null
    private lateinit var appContext: Context

    /**
     * Runs once per retained instance, so the resource URL is the default that handleArgument may
     * replace.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable options menu
        setHasOptionsMenu(true)
        // Retain this fragment across configuration changes
        retainInstance = true
        // Blog main url address
        url = getString(R.string.blogger_blog_url)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Initialize rootView for all children
        rootView = inflater.inflate(R.layout.fragment_main, container, false)

        // Instantiate webView
        webView = rootView.findViewById(R.id.fragment_main_webview)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Initialize reference
        appContext = requireContext()
        // Initialize classes data options
        preferences = Preferences(appContext)
        // Restore state values from savedInstanceState
        savedInstanceState?.let {
            // restore web view state
            webView?.restoreState(savedInstanceState)
        }

        // Runs before loadData so an argument URL replaces the default blog URL before anything
        // loads.
        handleArgument()
        // Re-applies the refresh wheel from the retained progress flag, since this instance
        // survives configuration changes.
        showProgress(progress)
        // Must run before the state check below, because that check reads the state restored from
        // savedInstanceState.
        setupStateLayout(savedInstanceState)
        setupView()
        setupRefreshLayouts()

        // Load web page only when the stateful layout is in its empty state
        if (stateLayout.state == StatefulLayout.STATE_EMPTY) {
            // A new layout starts empty, so a first open loads; a restored content, progress or
            // offline state keeps the restored web view state instead of a fresh load.
            loadData()
        }
    }

    private fun handleArgument() {
        // Check if those args passed when creating this fragment
        arguments?.let {
            // These keys must match the ones used when the fragment's arguments are built. Without
            // a URL, the fragment stays the main blog view.
            val argUrl = it.getString("belrovan.blogger.ARGS_BLOG_URL")
            val argName = it.getString("belrovan.blogger.ARGS_BLOG_NAME")
            logd("passed url: $argUrl")
            logd("passed name: $argName")

            // Try to get and set the [url] from args
            argUrl?.let {
                // Set the blog address
                url = it
                // This blog is from detailed fragment
                isMain = false

                // Delay showInterstitialAds for 7seconds
                adHandler = Handler()
                // Fires the ad after 7000 ms. onPause removes it, and it is only posted here, so a
                // pause before it fires drops the ad.
                adHandler!!.postDelayed(object : Runnable {
                    override fun run() {
                        showInterstitialAds(appContext)
                    }
                }, 7000)
            } ?: let {
                // This blog is from main fragment
                isMain = true
            }

            // Set blog name
            argName?.let { passedBlogName = it }
        }
    }

    private fun setupStateLayout(savedInstanceState: Bundle?) {
        // The root view itself is the stateful layout
        stateLayout = rootView as StatefulLayout
        stateLayout.restoreInstanceState(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupView() {
        // Set and setup settings for web view
        webView?.settings?.apply {
            // Enable java script
            javaScriptEnabled = true
            // Enable app cache
            setAppCacheEnabled(true)
            setAppCachePath(appContext.cacheDir.absolutePath)
            cacheMode = WebSettings.LOAD_DEFAULT
            // Enable offline local storage
            domStorageEnabled = true
            databaseEnabled = true
            // Enable[show] zoom buttons
            setSupportZoom(true)
            builtInZoomControls = preferences.showZoomButtons

            // Default set the desktop mode on start up
            if (preferences.showDesktopMode) {
                // Desktop mode is only ever switched on here, never explicitly off.
                webView?.setDesktopMode(preferences.showDesktopMode)
            }

            // Set web view listeners
            webView?.setListener(this@HomeFragment)

            // Use hardware acceleration for rending if it is supported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat and later render with hardware layers; older versions fall back to
                // software.
                webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            webView?.webViewClient = MyWebViewClient()
            // The host activity must implement DrawerStateListener, or this cast throws
            // ClassCastException.
            webView?.setOnKeyListener(WebViewOnKeyListener(activity as DrawerStateListener))
            webView?.requestFocus(View.FOCUS_DOWN)
            webView?.setOnTouchListener(WebViewOnTouchListener())
        }
    }

    private fun setupRefreshLayouts() {
        // Find all three type of view for swipe to refresh mechanism
        val containerWeb: SwipeRefreshLayout = view!!.findViewById(R.id.container_content_swipeable)
        val containerOffline: SwipeRefreshLayout = view!!.findViewById(R.id.container_offline_swipeable)
        val containerEmpty: SwipeRefreshLayout = view!!.findViewById(R.id.container_empty_swipeable)

        if (preferences.pullToRefresh) {
            // Set refresh listener for them
            containerWeb.setOnRefreshListener(this)
            containerEmpty.setOnRefreshListener(this)
            containerOffline.setOnRefreshListener(this)
        } else {
            // Yup a little hack here
            containerWeb.setDistanceToTriggerSync(Int.MAX_VALUE)
            containerEmpty.setDistanceToTriggerSync(Int.MAX_VALUE)
            containerOffline.setDistanceToTriggerSync(Int.MAX_VALUE)
        }
    }

    private fun loadData() {
        // Check if is there a network to connect web site
        if (NetworkUtility.isOnline(appContext)) {
            // Show main progress bar
            stateLayout.showProgress()
            // Load intended url
            webView?.loadUrl(url)
        } else {
            // Show offline layout when there is no connection
            stateLayout.showOffline()
        }
    }

    override fun onRefresh() {
        runTaskCallback(Runnable { refreshData() })
    }

    private fun refreshData() {
        // Check if is there a network to connect web site
        if (NetworkUtility.isOnline(appContext)) {
            // Show drawer progress bar
            showProgress(true)
            // Get actual url contained by web view or intended url
            val refreshUrl = webView?.url.let {
                when (it.isNullOrEmpty()) {
                    true -> url
                    else -> it!!
                }
            }
            // Load drawer url
            webView?.loadUrl(refreshUrl)
        } else {
            showProgress(false)
            // Inform user for offline mode
            requireContext().toast(getString(R.string.global_network_offline))
        }
    }

    /**
     * Sets all three containers so the wheel shows on whichever one is visible. The stored flag
     * lets a retained instance restore it.
     */
    internal fun showProgress(show: Boolean) {
        val containerWeb: SwipeRefreshLayout = rootView.findViewById(R.id.container_content_swipeable)
        val containerOffline: SwipeRefreshLayout = rootView.findViewById(R.id.container_offline_swipeable)
        val containerEmpty: SwipeRefreshLayout = rootView.findViewById(R.id.container_empty_swipeable)

        // Complete control for the status of refreshing drawer(rotating wheel for refreshing content)
        containerWeb.isRefreshing = show
        containerOffline.isRefreshing = show
        containerEmpty.isRefreshing = show

        // Set progress flag
        progress = show
    }

    /**
     * Throws NullPointerException if webView is null. Returns null when there is no history to go
     * back to.
     */
    private fun controlBack(): Unit? {
        // Go back if it is possible
        return if (webView?.canGoBack()!!) webView?.goBack() else null
    }

    private fun controlForward(): Unit? {
        // Go forward if it is possible
        return if (webView?.canGoForward()!!) webView?.goForward() else null
    }

    private fun controlReload(): Unit? {
        return webView?.reload()
    }

    private fun controlStop(): Unit? {
        return webView?.stopLoading()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
        adHandler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
        stateLayout.saveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webView?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        when {
            // isMain comes from handleArgument: no URL argument gives the main menu.
            isMain -> inflater.inflate(R.menu.actions_menu_main, menu)
            else -> inflater.inflate(R.menu.actions_menu_detail, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_detail_rate_app -> {
                // Show other apps page
                ShareActions.showSecondApp(appContext, appContext.packageName)
                true
            }
            R.id.action_detail_report_page -> {
                val email = getString(R.string.action_dialog_contact_email)
                val emailBody = getString(R.string.report_page_email, passedBlogName)
                startMailActivity(appContext, email, emailBody)
                true
            }
            R.id.action_main_exit -> {
                snackbarExit(appContext, rootView)
                true
            }
            R.id.action_main_logout -> {
                snackbarLogout(appContext, rootView)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * onReceivedError clears this so the next onPageFinished keeps the empty layout. It is set
         * back to true after every finish, so an error affects only the load it came from.
         */
        var success = true

        override fun onPageFinished(view: WebView, url: String?) {
            runTaskCallback(Runnable {
                // Callbacks can arrive after the fragment is detached; without an activity, no
                // layout or progress is touched.
                if (activity != null && success) {
                    stateLayout.showContent()
                    showProgress(false)
                }
                success = true
            })
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            runTaskCallback(Runnable {
                if (activity != null) {
                    success = false
                    stateLayout.showEmpty()
                    showProgress(false)
                }
            })
        }

        /**
         * Branch order matters: a downloadable file is caught before the store and http checks, so
         * a file on a "play..." host is downloaded, not opened in the store. Returning true keeps
         * the web view on the current page.
         */
        override fun shouldOverrideUrlLoading(view: WebView, targetUrl: String?): Boolean {
            return when {
                targetUrl.isNullOrEmpty() -> false // nothing to load
                targetUrl.isDownloadableFile() -> when {
                    checkPermissionWriteExternalStorage(this@HomeFragment) -> {
                        // We got the permission, we can continue downloading
                        appContext.toast(getString(R.string.fragment_main_downloading))
                        DownloadUtility.downloadFile(appContext, targetUrl, targetUrl.getFileName())
                        true // block web view navigation
                    }
                    else -> {
                        checkPermissionReadExternalStorage(this@HomeFragment)
                        true // block web view navigation
                    }
                }
                // Plain prefix match, so any host starting with "play" is sent to the store
                // activity.
                targetUrl.startsWith("http://play") || targetUrl.startsWith("https://play") -> {
                    startStoreActivity(appContext)
                    true // block web view navigation
                }
                targetUrl.startsWith("http://") || targetUrl.startsWith("https://") -> {
                    // The refresh wheel started here is stopped by onPageFinished or
                    // onReceivedError.
                    showProgress(true)
                    false // allow web view navigation
                }
                else -> startIntentActivity(appContext, targetUrl)
            }
        }
    }
}
