package belrovan.blogger.main

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI

import com.google.android.material.navigation.NavigationView

import belrovan.blogger.R
import belrovan.blogger.util.Preferences
import belrovan.blogger.util.listener.DrawerStateListener
import belrovan.blogger.util.logd
import belrovan.blogger.util.showInterstitialAds
import belrovan.blogger.util.snackbarExit
import belrovan.blogger.util.snackbarRateApp
import belrovan.blogger.util.startMailActivity
import belrovan.sharetosocial.ShareActions

/**
 * This API adaptive Activity class manages the main navigation of the user flow.
 *
 * It hosts [DrawerLayout] and [Navigation] widgets to manage all navigation destinations.
 * With [DrawerStateListener.onBackButtonPressed] it catches the main navigation and the navigation destination behaviour.
 *
 * It has [setupActionBar] method to set a toolbar, [setupSideNavMenu] method to set [NavigationView] at the left side of the screen
 * and also manages all navigation event with the NavHostFragment.
 *
 * Two [Handler] life cycle managed
 *  1. handler checks the rate counter when the application is opening after 10 seconds
 *  2. handler manages Interstitial Ads when the application is opening after 7 seconds
 */
class MainActivity : AppCompatActivity(), DrawerStateListener {

    private lateinit var navController: NavController
    private lateinit var drawerLayout: DrawerLayout
    private var rateHandler: Handler? = null // Rate Application Handler
    private var adHandler: Handler? = null // Interstitial Ad Handler

    /**
     * Called when the activity is starting.
     * Here start all navigation settings and
     * initializes necessary configurations.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar_main)
        // Must precede setupActionBar, which binds the navigation controller to this support
        // action bar.
        setSupportActionBar(toolbar)

        // Drawer
        drawerLayout = findViewById(R.id.drawer_layout)

        // Nav Controller
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        // Navigation
        setupActionBar()
        // drawerLayout and navController must be assigned before these setup calls use them.
        setupSideNavMenu()

        val pref = Preferences(this)
        // Rate Counter code block
        if (!pref.disableRateAppPopup) {
            // Left null when the popup is disabled; onPause tolerates that through the safe call.
            rateHandler = Handler().apply {
                // 10000 ms = 10 s after creation; the ad below fires earlier, at 7 s.
                postDelayed({ checkRateCounter(pref) }, 10000L)
            }
        }

        // Ad Handler for interstitial ad
        adHandler = Handler().apply {
            postDelayed({ showInterstitialAds(this@MainActivity) }, 7000L)
        }
    }

    private fun checkRateCounter(preferences: Preferences) {
        // Cycle: 14 is saved as 15; at 15 the snackbar shows and 0 is saved. A stored -1 shows
        // nothing and becomes 0.
        var count = preferences.rateCounter
        logd(this, "rate counter: $count")
        when {
            count == -1 -> {
                // don't show anything
            }
            count >= 15 -> {
                //show rate snackbar
                if (count % 15 == 0) {
                    snackbarRateApp(this, drawerLayout)
                    count = -1
                }
            }
        }
        preferences.rateCounter = ++count
    }

    /**
     * Removes [Handler] callbacks when the activity is pausing.
     */
    override fun onPause() {
        super.onPause()
        // Removes interstitial ad Handler
        adHandler?.removeCallbacksAndMessages(null)
        // Removes rate count Handler
        rateHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * A method that sets up toolbar settings with [NavigationUI].
     */
    private fun setupActionBar() {
        // Passing drawerLayout shows the drawer icon on top-level destinations.
        NavigationUI.setupActionBarWithNavController(this, navController, drawerLayout)
    }

    /**
     * A method that sets up side navigation menu with [NavigationView]
     * and adds click handlers and listeners to set navigation.
     */
    private fun setupSideNavMenu() {
        val navView: NavigationView = findViewById(R.id.nav_view)
        navView.apply {
            // Null keeps each menu icon's own colors instead of the view's tint.
            itemIconTintList = null
            NavigationUI.setupWithNavController(this, navController)
            // These per-item listeners return true, consuming the click before NavigationUI
            // handles the item.
            setNavSubItemsClick(this)
        }
    }

    /**
     * Sub menu of the side navigation.
     * Each item runs its action and closes the drawer if it is open.
     *
     * Bellow items has menu item click handlers and action setup.
     *
     *      - Mobile Version
     *      - Rate App
     *      - Share
     *      - Contact
     *      - Remove Ads
     */
    private fun setNavSubItemsClick(sideNavView: NavigationView) {
        // mobile_version
        sideNavView.menu.findItem(R.id.nav_mobile_version).setOnMenuItemClickListener {
            ShareActions.showSecondApp(this, getString(R.string.mobile_version_app_id))
            if (isDrawerOpen()) closeDrawerMenu()
            true
        }

        // rate_app
        sideNavView.menu.findItem(R.id.nav_rate_app).setOnMenuItemClickListener {
            // Opens this app's own package, unlike the other entries which use string resource
            // ids.
            ShareActions.showSecondApp(this@MainActivity, packageName)
            if (isDrawerOpen()) closeDrawerMenu()
            true
        }

        // share
        sideNavView.menu.findItem(R.id.nav_share).setOnMenuItemClickListener {
            ShareActions.shareAppToGeneral(this)
            if (isDrawerOpen()) closeDrawerMenu()
            true
        }

        // contact
        sideNavView.menu.findItem(R.id.nav_contact).setOnMenuItemClickListener {
            val mail = getString(R.string.action_dialog_contact_email)
            val subject = getString(R.string.email_subject, getString(R.string.app_name))
            // Mail is launched from the block handed to the ad call, not directly; the drawer
            // closes right away.
            showInterstitialAds(this) {
                startMailActivity(this, mail, subject)
            }
            if (isDrawerOpen()) closeDrawerMenu()
            true
        }

        // remove_ads
        sideNavView.menu.findItem(R.id.nav_remove_ads).setOnMenuItemClickListener {
            ShareActions.showSecondApp(this, getString(R.string.pro_version_app_id))
            if (isDrawerOpen()) closeDrawerMenu()
            true
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 through 25 the override configuration is discarded and super is not called.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT &&
            Build.VERSION_CODES.N_MR1 >= Build.VERSION.SDK_INT &&
            resources.configuration.uiMode == resources.configuration.uiMode) {
            return
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Default override method for the up button.
     * Navigates up with [NavigationUI] or falls back to the default behaviour.
     */
    override fun onSupportNavigateUp(): Boolean {
        // With drawerLayout, up at a top-level destination opens the drawer.
        return NavigationUI.navigateUp(navController, drawerLayout) || super.onSupportNavigateUp()
    }

    /**
     * Overrides on back pressed method and calls [onBackButtonPressed].
     */
    override fun onBackPressed() {
        // Routes hardware back through the drawer and home checks.
        onBackButtonPressed()
    }

    /**
     * Sets a back button listener in order to prevent Activity pop on back pressed action.
     */
    override fun onBackButtonPressed() {
        // Order matters: an open drawer closes first, even on the home destination.
        when {
            isDrawerOpen() -> closeDrawerMenu()

            // Home shows an exit snackbar instead of finishing the activity.
            navController.currentDestination?.id == R.id.nav_home -> snackbarExit(this, drawerLayout)

            else -> super.onBackPressed()
        }
    }

    /**
     * Returns true if the navigation drawer is open.
     */
    override fun isDrawerOpen(): Boolean = drawerLayout.isDrawerOpen(GravityCompat.START)

    fun closeDrawerMenu() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

}
