/*
 * Shows an Android ID and the upper-case MD5 hex hash made from it, in one of two modes set by the
 * decisionType argument. In one mode the device's own ID is shown read-only and hashed at once; in
 * the other the user types an ID and hashes it with the generate button. A request must pass the
 * 16-character check in buttonGenerateClicked. startGenerating then shows a touch-blocking
 * progress overlay and, after the animation-length preference in milliseconds,
 * generateAdmobDeviceId hashes the ID, stores it in lastDeviceID, shows it and hides the overlay.
 * lastDeviceID and lastBackground survive recreation through onSaveInstanceState, and a random
 * background is picked only on a first start.
 */
package co.prilevia.secco.deviceidforadmob

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 */
class GenerateFragment : Fragment() {

    // UI elements
    private var background: ImageView? = null
    private var labelAndroidId: TextView? = null
    private var valueAndroidId: EditText? = null
    private var valueDeviceId: EditText? = null
    private var progressBar: ProgressBar? = null
    private var progressRelativeLayout: RelativeLayout? = null

    // Interface variables
    private var decisionType = 0
    /**
     * The value last passed to Utils.setImage, saved and restored so a recreated view shows the
     * same background instead of a new random one.
     */
    private var lastBackground = 0
    /**
     * Stays empty until a hash is generated or restored; the device ID share button sends this
     * value, so sharing before any generation sends an empty string.
     */
    private var lastDeviceID: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val CLOG = CLASS_NAME + "onCreate "
        Log.d(TAG, CLOG)

        // The decisionType argument
        if (arguments != null) {
            // With no arguments decisionType stays 0, and if it matches neither generate constant
            // below, neither branch runs: the generate button keeps its layout visibility and the
            // Android ID field is left as inflated.
            decisionType = arguments!!.getInt(GenerateActivity.ARG_DECISION_TYPE)
            Log.d(TAG, CLOG + "decisionType " + decisionType)
        }

        // Set the view
        val rootView = inflater.inflate(R.layout.fragment_generate, container, false)

        // The progress bar related components
        progressBar = rootView.findViewById(R.id.progress_bar)
        progressRelativeLayout = rootView.findViewById(R.id.progress_relative_layout)

        // Get our components views and variables
        labelAndroidId = rootView.findViewById(R.id.label_android_id)
        valueAndroidId = rootView.findViewById(R.id.value_android_id)
        valueDeviceId = rootView.findViewById(R.id.value_device_id)
        if (null != valueDeviceId) {
            // A null key listener stops typing into the device ID field, which still shows the
            // hash set from code.
            valueDeviceId!!.keyListener = null
        }

        // Set the generate button action
        val buttonGenerateDeviceID = rootView.findViewById<View>(R.id.button_generate_device_id)
        buttonGenerateDeviceID.setOnClickListener { buttonGenerateClicked() }

        // Find our background
        background = rootView.findViewById(R.id.background)

        // In own mode the ID comes from IDUtils.getAndroidID, which left-pads it with zeros to at
        // least 16 characters, so the exact-16 check in buttonGenerateClicked passes for IDs of up
        // to 16 characters.
        if (decisionType == GenerateActivity.GENERATE_DEVICE_ID_OWN) {
            buttonGenerateDeviceID.visibility = View.INVISIBLE
            if (null != labelAndroidId) {
                labelAndroidId!!.text = getString(R.string.android_id_own)
            }
            if (null != valueAndroidId) {
                valueAndroidId!!.inputType = InputType.TYPE_NULL
            }
            if (null != valueAndroidId) {
                valueAndroidId!!.keyListener = null
            }
            if (null != valueAndroidId) {
                // The text must be in place before the auto-generate call below, because
                // buttonGenerateClicked reads this field.
                valueAndroidId!!.setText(IDUtils.getAndroidID(context))
            }

            // Auto generate for 0-decision devices
            buttonGenerateClicked()

        } else if (decisionType == GenerateActivity.GENERATE_DEVICE_ID_CUSTOM) {
            buttonGenerateDeviceID.visibility = View.VISIBLE
            if (null != labelAndroidId) {
                labelAndroidId!!.text = getString(R.string.android_id_custom)
            }
            if (null != valueAndroidId) {
                // Custom mode turns the field into a plain text input without suggestions;
                // generation starts only once the user has entered exactly 16 characters.
                valueAndroidId!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }

            // Hide keyboard
            if (null != valueAndroidId) {
                valueAndroidId!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        Log.d(TAG, CLOG + "hasFocus " + hasFocus)
                        Utils.closeTheKeyboard(activity)
                    }
                }
            }

        }

        // Set the action for the settings button
        val buttonSettings = rootView.findViewById<View>(R.id.button_settings)
        buttonSettings.setOnClickListener { buttonSettingsClicked() }

        // Set the action for the about button
        val buttonAbout = rootView.findViewById<View>(R.id.button_about)
        buttonAbout.setOnClickListener { buttonAboutClicked() }

        // Share DeviceID button
        val buttonShareDeviceId = rootView.findViewById<View>(R.id.button_share_device_id)
        buttonShareDeviceId.setOnClickListener { buttonShareDeviceIdClicked() }

        // Share AndroidID button
        val buttonShareAndroidId = rootView.findViewById<View>(R.id.button_share_android_id)
        buttonShareAndroidId.setOnClickListener { buttonShareAndroidIdClicked() }

        // Check for saved instance
        if (savedInstanceState != null) {
            // Retrieve previous state
            lastDeviceID = savedInstanceState.getString("lastDeviceID")
            // The keys match those written in onSaveInstanceState; a missing lastDeviceID key
            // gives null, which setText shows as empty.
            lastBackground = savedInstanceState.getInt("lastBackground")
            Log.d(TAG, CLOG + "savedInstanceState!=null")
            if (null != valueDeviceId) {
                // In own mode the auto-generate above has already posted its delayed hash if the
                // length check passed, so this restored text is replaced by a freshly computed one
                // once the delay elapses.
                valueDeviceId!!.setText(lastDeviceID)
            }
            Utils.setImage(background, lastBackground)
            if ("" != lastDeviceID) {
                Log.d(TAG, CLOG + "savedInstanceState!=null lastBackground " + lastBackground + " lastDeviceID NOT EMPTY " + lastDeviceID)
            } else {
                Log.d(TAG, CLOG + "savedInstanceState!=null lastBackground " + lastBackground + " lastDeviceID EMPTY")
            }
        } else {
            // Only in the first start
            Log.d(TAG, CLOG + "savedInstanceState WAS NULL")
            // Runs only on a first creation; a restored instance reuses the saved background
            // instead.
            setRandomImage()
        }

        return rootView
    }

    /**
     * Only the two fields read back in onCreateView go in the bundle; the Android ID field text is
     * not stored here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val CLOG = CLASS_NAME + "onSaveInstanceState "
        Log.d(TAG, CLOG + "lastBackground " + lastBackground + " lastDeviceID " + lastDeviceID)
        // Save the current state of this activity
        outState.putInt("lastBackground", lastBackground)
        outState.putString("lastDeviceID", lastDeviceID)
        super.onSaveInstanceState(outState)
    }

    private fun setRandomImage() {
        val CLOG = CLASS_NAME + "setRandomImage "
        // Show a random image
        lastBackground = Utils.randomImage
        Log.d(TAG, CLOG + "lastBackground " + lastBackground)
        Utils.setImage(background, lastBackground)
    }

    private fun buttonSettingsClicked() {
        // Settings and about both open PopupActivity and differ only in the
        // INTENT_FRAGMENT_REQUESTED extra, which picks the fragment it hosts.
        val startPopupSettings = Intent(context, PopupActivity::class.java)
        startPopupSettings.putExtra(PopupActivity.INTENT_FRAGMENT_REQUESTED, PopupActivity.INTENT_FRAGMENT_PREFERENCES)
        startActivity(startPopupSettings)
    }

    private fun buttonAboutClicked() {
        val startPopupAbout = Intent(context, PopupActivity::class.java)
        startPopupAbout.putExtra(PopupActivity.INTENT_FRAGMENT_REQUESTED, PopupActivity.INTENT_FRAGMENT_ABOUT)
        startActivity(startPopupAbout)
    }

    private fun buttonShareDeviceIdClicked() {
        // Shares lastDeviceID, the last generated or restored hash, rather than reading the device
        // ID field.
        Utils.shareText(context!!, lastDeviceID, R.string.share_device_id_text)
    }

    private fun buttonShareAndroidIdClicked() {
        // Shares whatever the Android ID field holds now; in custom mode this may be typed text
        // that was never hashed.
        Utils.shareText(context!!, valueAndroidId?.text.toString(), R.string.share_android_id_text)
    }

    private fun buttonGenerateClicked() {
        // Generation needs exactly 16 characters. For example, 15 typed characters skip
        // startGenerating and show the error toast with 15 as its argument, and a missing field
        // passes null.
        if (null != valueAndroidId && valueAndroidId!!.length() == 16) {
            val androidID = valueAndroidId!!.text.toString()
            startGenerating(androidID)
        } else {
            Toast.makeText(context, getString(R.string.error_android_id_length, valueAndroidId?.length()), Toast.LENGTH_LONG).show()
        }
    }

    // This function starts the generation of the ADMOB DEVICE ID
    // Began at the button click
    private fun startGenerating(androidID: String) {
        val CLOG = CLASS_NAME + "startGenerating "
        Log.d(TAG, CLOG + "androidID " + androidID)
        // Show the progressbar
        showProgress(true)
        // Hide the progressbar and generate
        val animationLength = PreferencesInterface.getAnimationLength(context!!)
        // The hash is computed after the animation-length preference has elapsed, so the progress
        // overlay stays up for that many milliseconds. A fragment that has left its activity by then
        // (rotation, leaving the screen) generates nothing.
        val handler = Handler()
        handler.postDelayed({ if (isAdded) generateAdmobDeviceId(androidID) }, animationLength.toLong())
    }

    // This function hide or show the components for the progress bar
    private fun showProgress(show: Boolean) {
        val CLOG = CLASS_NAME + "showProgress "
        Log.d(TAG, CLOG + "show " + show)

        if (null != progressBar) {
            // Visibility is set at once so the overlay appears or disappears immediately; the
            // alpha animation below then fades the bar and sets the same visibility again when it
            // ends.
            progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
        }

        if (null != progressRelativeLayout)
            progressRelativeLayout!!.visibility = if (show) View.VISIBLE else View.GONE

        // The platform's short animation duration in milliseconds, used only for the fade.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        if (null != progressBar) {
            progressBar!!.animate()?.setDuration(shortAnimTime.toLong())?.alpha(
                    (if (show) 1 else 0).toFloat())?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (null != progressBar)
                        progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }

        // Returning true for down and up consumes taps on the overlay while it is shown. The
        // listener is never removed, but a GONE view receives no touch events.
        if (show && null != progressRelativeLayout)
            progressRelativeLayout!!.setOnTouchListener { view, motionEvent ->
                // Consume the down and up events while the progress is shown
                val action = motionEvent.action
                action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
            }


    }

    // This function generates the ADMOB DEVICE ID
    // Began from the startGenerating() function
    // @param androidID is the android id retrieved from the device
    private fun generateAdmobDeviceId(androidID: String) {
        val CLOG = CLASS_NAME + "generateAdmobDeviceId "
        // hashMD5 returns null only when MD5 is unavailable; otherwise it gives 32 upper-case hex
        // characters, which become both lastDeviceID and the field text.
        val deviceID = IDUtils.hashMD5(androidID)
        Log.d(TAG, CLOG + "androidID " + androidID + " deviceID " + deviceID)
        Log.d(TAG, CLASS_NAME + "onAdmobDeviceIDGenerated deviceID " + deviceID)
        // Set the text
        lastDeviceID = deviceID
        valueDeviceId!!.setText(deviceID)
        // Hide the progressbar
        showProgress(false)
    }

    companion object {

        private const val TAG = "DeviceIdForAdmob"
        private const val CLASS_NAME = "GenerateFragment "
    }

}
