/*
 * Hosts one of two screens, the preferences or the about fragment, under a toolbar, chosen by the
 * INTENT_FRAGMENT_REQUESTED extra that GenerateFragment's settings and about buttons set. A
 * missing extra falls back to about, and a value matching neither constant leaves the content area
 * empty and the title unchanged. The Up button, shown with a close icon, simply finishes the
 * activity.
 */
package co.prilevia.secco.deviceidforadmob

import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import co.prilevia.secco.commons.EdgeToEdgeUtils

class PopupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val CLOG = CLASS_NAME + "onCreate "
        Log.d(TAG, CLOG)
        super.onCreate(savedInstanceState)

        // The edge-to-edge helpers bracket setContentView, one called before it and one after.
        EdgeToEdgeUtils.beforeSetContentView(this)
        setContentView(R.layout.activity_popup)
        EdgeToEdgeUtils.afterSetContentView(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        // Show the Up button in the action bar.
        actionBar?.setDisplayHomeAsUpEnabled(true)

        actionBar?.setHomeAsUpIndicator(R.drawable.ic_action_close)

        if (intent != null) {
            when (intent.getIntExtra(INTENT_FRAGMENT_REQUESTED, INTENT_FRAGMENT_ABOUT)) {
                INTENT_FRAGMENT_PREFERENCES -> {
                    // The transaction runs on every onCreate, so after recreation the restored
                    // fragment is replaced with a fresh instance.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.content, PreferenceFragment())
                            .commit()
                    actionBar?.setTitle(R.string.fragment_settings)
                }
                INTENT_FRAGMENT_ABOUT -> {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.content, AboutFragment())
                            .commit()
                    actionBar?.setTitle(R.string.fragment_about)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val CLOG = CLASS_NAME + "onOptionsItemSelected "
        val id = item.itemId
        // android.R.id.home is the toolbar's Up item; returning true marks the click as handled.
        if (id == android.R.id.home) {
            Log.d(TAG, CLOG + "Back button pressed")
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        private const val TAG = "DeviceIdForAdmob"
        private const val CLASS_NAME = "PreferenceActivity "
        // Intent argument for starting the Popup Activity
        const val INTENT_FRAGMENT_REQUESTED = "INTENT_FRAGMENT_REQUESTED"
        const val INTENT_FRAGMENT_ABOUT = 1
        const val INTENT_FRAGMENT_PREFERENCES = 2
    }

}
