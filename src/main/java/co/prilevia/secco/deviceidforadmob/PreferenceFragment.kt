/*
 * Shows the settings from the preferences XML and keeps their summaries in step with stored
 * values. In onCreate the animation-length and error-logging preferences get this fragment as
 * their change listener. Each is then passed its current stored value once, so a list preference
 * shows its chosen label as soon as the screen opens. Every change is accepted, so the new value
 * is saved as usual. The context captured in onAttach, which runs before onCreate, is used to read
 * the default shared preferences.
 */
package co.prilevia.secco.deviceidforadmob

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import co.prilevia.secco.commons.AdUtils

/**
 * The Preference fragment
 */
class PreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {
    private var mContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    // Default code for the Preference Change Listener
    override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
        val CLOG = CLASS_NAME + "onPreferenceChange "
        // A boolean value becomes "true" or "false" here; it changes a summary only when the
        // preference is a ListPreference.
        val stringValue = value.toString()
        Log.d(TAG, CLOG + "| key: " + preference.key + " value: " + stringValue)

        if (preference is ListPreference) {
            // Maps the stored value to its position among the entry values, and the label at that
            // position becomes the summary. For example, a value in the second position shows the
            // second label, while a value not in the list gives -1 and clears the summary.
            val prefIndex = preference.findIndexOfValue(stringValue)
            if (prefIndex >= 0) {
                val labels = preference.entries
                preference.summary = labels[prefIndex]
            } else {
                preference.summary = null
            }
        }
        // Returning true accepts the change, so the preference stores the new value.
        return true
    }

    private fun bindPreferenceSummaryToStringValue(preference: Preference?) {
        val CLOG = CLASS_NAME + "bindPreferenceSummaryToStringValue "
        Log.d(TAG, CLOG + preference?.key)
        // Set the listener to watch for value changes.
        preference?.onPreferenceChangeListener = this

        // Trigger the listener immediately with the preference's current value.
        if (preference != null) {
            onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(mContext!!)
                    .getString(preference.key, ""))
        }
    }

    private fun bindPreferenceSummaryToBooleanValue(preference: Preference?, defaultValue: Boolean) {
        val CLOG = CLASS_NAME + "bindPreferenceSummaryToBooleanValue "
        if (null != preference) {
            Log.d(TAG, CLOG + preference.key)

            // Set the listener to watch for value changes.
            preference.onPreferenceChangeListener = this

            // Trigger the listener immediately with the preference's current value.
            onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(mContext!!)
                    .getBoolean(preference.key, defaultValue))
        }
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val CLOG = CLASS_NAME + "onCreate "
        super.onCreate(savedInstanceState)
        Log.d(TAG, CLOG)

        // findPreference finds these only after super.onCreate, which builds the hierarchy through
        // onCreatePreferences.
        bindPreferenceSummaryToStringValue(findPreference(getString(R.string.pref_animation_length_key)))
        bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.pref_enable_error_logging_key)), true)

        AdUtils(requireActivity(), this@PreferenceFragment)
    }

    companion object {

        private const val TAG = "DeviceIdForAdmob"
        private const val CLASS_NAME = "PreferenceFragment "
    }
}
