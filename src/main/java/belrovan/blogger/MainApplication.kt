/*
 * Runs once per process start: it initializes the mobile ads SDK, calls an ad-setup hook that
 * changes nothing, then lets compat widgets load vector drawables from resources.
 */
package belrovan.blogger

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds

class MainApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // initialize AdMob
        MobileAds.initialize(this)
        initAdConfigs(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
}

private fun initAdConfigs(context: Context) {
    // No additional ad configuration is applied.
}
