/*
 * Shows or hides a banner ad and the ads preference, depending on whether the pro app is installed
 * and on the user's consent. The activity constructor either collapses the container or asks the
 * User Messaging Platform for a consent update. It then shows the consent form if one is needed
 * and records whether privacy options are required. If ads may be requested, it initializes Mobile
 * Ads once and loads an adaptive banner. The preference constructor reads that recorded flag
 * synchronously, so it sees the result of an earlier consent callback, or true before any.
 */
package co.prilevia.secco.commons

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import co.prilevia.secco.deviceidforadmob.Constants
import co.prilevia.secco.deviceidforadmob.R
import co.prilevia.secco.deviceidforadmob.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean

class AdUtils {
    /**
     * Per instance, so the SDK initialization and banner creation in showMyAd happen at most once
     * for each AdUtils object.
     */
    private var isMobileAdsInitializeCalled: AtomicBoolean = AtomicBoolean(false)
    /**
     * Null only when built from the preference constructor, which never reaches showMyAd.
     */
    private var adContainerView: FrameLayout?
    private var activity: Activity
    /**
     * Computed once in either constructor, and both flows branch on it.
     */
    private val isPro: Boolean

    constructor(activity: Activity, adContainerView: FrameLayout) {
        isPro = Utils.isProInstalled(activity)
        this.adContainerView = adContainerView
        this.activity = activity

        // Starts the whole consent and ad chain, so constructing the object is enough;
        // GenerateActivity keeps no reference to it.
        loadAdForActivity(adContainerView)
    }

    constructor(activity: Activity, preferenceFragment: PreferenceFragmentCompat) {
        isPro = Utils.isProInstalled(activity)
        adContainerView = null
        this.activity = activity

        // Reads isPrivacyOptionsRequired as it is right now; a consent update that arrives later
        // does not rewire this screen.
        preferenceActivityAdsSetting(preferenceFragment)
    }

    private fun preferenceActivityAdsSetting(preferenceFragment: PreferenceFragmentCompat) {
        Log.d(
            Constants.TAG, CLASS_NAME + "preferenceActivityAdsSetting " +
                    "isPrivacyOptionsRequired: $isPrivacyOptionsRequired " +
                    "isPro $isPro"
        )

        val preference =
            preferenceFragment.findPreference<Preference>(activity.getString(R.string.preference_ads_key))

        // Flag true and not pro wires the click to the privacy form; any other combination, for
        // example pro installed, takes the hide branch.
        if (isPrivacyOptionsRequired && !isPro) {
            Log.d(Constants.TAG, CLASS_NAME + "preferenceActivityAdsSetting " + "ON CLICK")
            preference?.let { it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Form errors are only logged, with no retry.
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { e ->
                    if (e != null) {
                        val errorMessage = String.format(" %s: %s", e.errorCode, e.message)
                        Log.w(Constants.TAG, CLASS_NAME + errorMessage)
                    }
                }
                // Returning true marks the click as handled.
                true
            } }
        } else {
            Log.d(Constants.TAG, CLASS_NAME + "preferenceActivityAdsSetting " + "HIDE")
            val preferenceCategory =
                preferenceFragment.findPreference<PreferenceCategory>(
                    activity.getString(R.string.category_ads_key)
                )
            // Blanks the category title and removes the ads entry; if the category is not found,
            // nothing is removed.
            preferenceCategory?.let { nonNullPreferenceCategory ->
                nonNullPreferenceCategory.title = ""
                preference?.let { nonNullPreference ->
                    nonNullPreferenceCategory.removePreference(nonNullPreference)
                }
            }
        }
    }

    private fun loadAdForActivity(adContainerView: FrameLayout) {
        Log.d(Constants.TAG, CLASS_NAME + "loadAdForActivity " + "isPro " + isPro)

        if (isPro) {
            // Collapse view
            adContainerView.visibility = View.GONE
        } else {
            loadUserConsent()
        }
    }

    private fun loadUserConsent() {
        Log.i(Constants.TAG, CLASS_NAME + "loadUserConsent")

        // Default parameters, with no debug geography or test settings.
        val params = ConsentRequestParameters
            .Builder()
            .build()

        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        // Asynchronous; on failure the error is only logged and no ad is loaded.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The consent information state was updated.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) {
                    // An error here does not stop the flow, since the flag and canRequestAds are
                    // still checked below.
                    if (it != null) {
                        val errorMessage = String.format(" %s: %s", it.errorCode, it.message)
                        Log.w(Constants.TAG, CLASS_NAME + errorMessage)
                    }

                    // Stored in the companion object so that a later preference-screen instance
                    // sees it.
                    isPrivacyOptionsRequired = consentInformation.privacyOptionsRequirementStatus ==
                        ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

                    // Without this, no SDK initialization happens and the container stays empty.
                    if (consentInformation.canRequestAds()) {
                        showMyAd()
                    }
                }
            },
            {
                // Handle the error.
                val errorMessage = String.format(" %s: %s", it.errorCode, it.message)
                Log.w(Constants.TAG, CLASS_NAME + errorMessage)
            })
    }

    private fun showMyAd() {
        Log.d(
            Constants.TAG, CLASS_NAME + "showMyAd " +
                    "$isMobileAdsInitializeCalled"
        )

        // Initialize the Google Mobile Ads SDK only once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        MobileAds.initialize(activity)

        if (adContainerView != null) {
            Log.d(Constants.TAG, CLASS_NAME + "showMyAd " + "adView exists")

            val adView = AdView(activity)
            adView.adUnitId = activity.getString(R.string.adUnitId)
            adContainerView!!.addView(adView)

            val testDeviceIds: MutableList<String?> = ArrayList()
            testDeviceIds.add("FD82953F1AF768A3BE101420209C6851")
            testDeviceIds.add("CCDCB7B0EA9CDBD1663442C92B9AD378")
            testDeviceIds.add("790B01DCB675A63183703E765D98FC64")
            testDeviceIds.add("4DEBE43AE6EACB15094E0CF8C6F651AE")
            testDeviceIds.add("0F1350372F2382A13E1355CF01818A9F")
            testDeviceIds.add("D75108A89729C33517586F25FB95F92F")
            testDeviceIds.add("0643B6E4451AD97CDFBBA1287113F386")
            testDeviceIds.add("DA8658D349AE538C9F463F4229E4D1CF")
            // Applied globally through MobileAds before the request is built, so it affects this
            // request and later ones.
            val configuration =
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)

            // Create an ad request.
            val adRequest = AdRequest.Builder().build()
            Log.d(
                Constants.TAG, CLASS_NAME + "showMyAd " +
                        "adRequest.isTestDevice " + adRequest.isTestDevice(activity)
            )

            // Start loading the ad in the background.
            adView.setAdSize(adSize)
            adView.loadAd(adRequest)
        } else {
            Log.e(Constants.TAG, CLASS_NAME + "showMyAd " + "adView DOES NOT exist")
        }
    }

    // Uses the display width in dp as the ad width.
    private val adSize: AdSize
        get() {
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels
            val density = outMetrics.density
            // Converts pixels to dp by dividing by density and truncating; for example, 1080 px at
            // density 2.75 gives 392.7, so 392.
            val adWidth = (widthPixels / density).toInt()

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        }

    companion object {
        private const val CLASS_NAME = "AdUtils "

        /**
         * Shared by all instances and true until the first consent callback overwrites it.
         */
        private var isPrivacyOptionsRequired: Boolean = true
    }
}
