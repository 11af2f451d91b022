package co.prilevia.secco.commons

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.appcompat.app.AlertDialog
import co.prilevia.secco.deviceidforadmob.Constants
import co.prilevia.secco.deviceidforadmob.R
import co.prilevia.secco.deviceidforadmob.Utils
import java.util.concurrent.TimeUnit

/**
 * Asks the user to rate the app once it was first launched installDays ago or has been launched
 * launchTimes times, until the user rates it or chooses never.
 */
object RateThisApp {
    private const val CLASS_NAME = "RateThisApp "
    private const val PREFERENCES_NAME = "RateThisApp"
    private const val KEY_INSTALL_DATE = "install_date"
    private const val KEY_LAUNCH_TIMES = "launch_times"
    private const val KEY_OPT_OUT = "opt_out"

    class Config(val installDays: Int, val launchTimes: Int)

    private lateinit var config: Config

    fun init(config: Config) {
        this.config = config
    }

    // Counts this launch and keeps the date of the first one.
    fun onCreate(context: Context?) {
        if (context == null) return
        val preferences = preferences(context)
        val editor = preferences.edit()
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
        }
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply()
    }

    fun showRateDialogIfNeeded(context: Context?) {
        if (context == null) return
        val preferences = preferences(context)
        val installedMillis = System.currentTimeMillis() - preferences.getLong(KEY_INSTALL_DATE, 0)
        val launchTimes = preferences.getInt(KEY_LAUNCH_TIMES, 0)
        Log.d(Constants.TAG, CLASS_NAME + "showRateDialogIfNeeded launchTimes $launchTimes")
        if (preferences.getBoolean(KEY_OPT_OUT, false) ||
            (launchTimes < config.launchTimes &&
                    installedMillis < TimeUnit.DAYS.toMillis(config.installDays.toLong()))
        ) {
            return
        }

        AlertDialog.Builder(context)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                preferences.edit().putBoolean(KEY_OPT_OUT, true).apply()
                Utils.visitWebpage(context, "market://details?id=" + context.packageName)
            }
            // Later starts both counts again.
            .setNeutralButton(R.string.rate_later) { _, _ ->
                preferences.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                    .putInt(KEY_LAUNCH_TIMES, 0).apply()
            }
            .setNegativeButton(R.string.rate_never) { _, _ ->
                preferences.edit().putBoolean(KEY_OPT_OUT, true).apply()
            }
            .show()
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
