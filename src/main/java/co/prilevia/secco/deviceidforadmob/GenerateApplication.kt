/*
 * At process start, installs MultiDex in attachBaseContext, which runs before onCreate. It then
 * enables or disables Crashlytics collection from the stored error-logging preference.
 */
package co.prilevia.secco.deviceidforadmob

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.google.firebase.crashlytics.FirebaseCrashlytics

class GenerateApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        val enableErrorLogging = PreferencesInterface.getEnableErrorLogging(baseContext)
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = enableErrorLogging
        Log.d(Constants.TAG, "Application starting logging - $enableErrorLogging")
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super, so the base context is already attached.
        MultiDex.install(this)
    }
}
