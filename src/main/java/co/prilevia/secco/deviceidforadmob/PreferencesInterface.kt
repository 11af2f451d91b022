package co.prilevia.secco.deviceidforadmob

import android.content.Context
import android.util.Log

import androidx.preference.PreferenceManager

/**
 * The PreferencesInterface returns the value of preferences saved to our SharedPreferences
 */
object PreferencesInterface {

    private const val TAG = "DeviceIdForAdmob"

    /**
     * Returns the value from Preference for Animation Length
     */
    fun getAnimationLength(context: Context): Int {
        // The animation length is stored as a string and parsed here. A non-numeric value makes
        // parseInt throw NumberFormatException.
        val prefValue = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_animation_length_key),
                context.getString(R.string.pref_animation_length_default))
        Log.d(TAG, "PreferencesInterface.getAnimationLength: $prefValue")
        // The caller uses the result as a delay in milliseconds.
        return Integer.parseInt(
                prefValue ?: context.getString(R.string.pref_animation_length_default)
        )
    }

    /**
     * Returns the value from Preference for Enable Error Logging
     */
    fun getEnableErrorLogging(context: Context): Boolean {
        // The default resource is parsed as a boolean. Any text other than "true", ignoring case,
        // gives false.
        val prefValue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.pref_enable_error_logging_key),
                java.lang.Boolean.parseBoolean(context.getString(R.string.pref_enable_error_logging_default)))
        Log.d(TAG, "PreferencesInterface.getEnableErrorLogging: $prefValue")
        return prefValue
    }
}
