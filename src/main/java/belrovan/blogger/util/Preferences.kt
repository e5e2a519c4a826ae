package belrovan.blogger.util

import android.content.Context

/**
 * The app's settings, in one SharedPreferences file. The last three are not edited in the app: their
 * defaults hold unless a stored value overrides them.
 */
class Preferences(context: Context) {

    private val prefs = context.getSharedPreferences("belrovan.blogger.preferences", Context.MODE_PRIVATE)

    var startClicked: Boolean
        get() = prefs.getBoolean("start_clicked", false)
        set(value) = prefs.edit().putBoolean("start_clicked", value).apply()

    var rateCounter: Int
        get() = prefs.getInt("rate_counter", 0)
        set(value) = prefs.edit().putInt("rate_counter", value).apply()

    var disableRateAppPopup: Boolean
        get() = prefs.getBoolean("disable_rate_app_popup", false)
        set(value) = prefs.edit().putBoolean("disable_rate_app_popup", value).apply()

    val showZoomButtons: Boolean
        get() = prefs.getBoolean("show_zoom_buttons", false)

    val showDesktopMode: Boolean
        get() = prefs.getBoolean("show_desktop_mode", false)

    val pullToRefresh: Boolean
        get() = prefs.getBoolean("pull_to_refresh", true)
}
