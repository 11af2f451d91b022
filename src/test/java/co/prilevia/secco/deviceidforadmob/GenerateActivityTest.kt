package co.prilevia.secco.deviceidforadmob

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class GenerateActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun giveTheDeviceAnAndroidId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc")
    }

    @Test
    fun startShowsTheTwoTabsOverThePager() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Own device ID", "Custom device ID"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertTrue(activity.application is GenerateApplication)
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        // Edge to edge: the content keeps clear of the system bars.
        val content = activity.findViewById<View>(android.R.id.content)
        ViewCompat.dispatchApplyWindowInsets(content, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build())
        assertEquals(listOf(24, 48), listOf(content.paddingTop, content.paddingBottom))
    }

    @Test
    fun ownTabShowsThePaddedAndroidIdAndItsDeviceIdAfterTheAnimation() {
        val page = page(launch(), 0)
        val androidId = page.findViewById<EditText>(R.id.value_android_id)
        assertEquals("0000000000000abc", androidId.text.toString())
        assertNull(androidId.keyListener)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progress_relative_layout).visibility)
        assertEquals("", deviceId(page))
        idle(1000)
        assertEquals(OWN_DEVICE_ID, deviceId(page))
        assertEquals(View.GONE, page.findViewById<View>(R.id.progress_relative_layout).visibility)
    }

    @Test
    fun customTabGeneratesFromA16CharacterIdAndReportsAnyOtherLength() {
        val page = page(launch(), 1)
        val androidId = page.findViewById<EditText>(R.id.value_android_id)
        assertEquals("Type a 16-character Android ID", page.findViewById<TextView>(R.id.label_android_id).text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT, androidId.inputType and InputType.TYPE_MASK_CLASS)
        androidId.setText("0123456789abc")
        page.findViewById<View>(R.id.button_generate_device_id).performClick()
        assertEquals("The Android ID must have 16 characters, not 13", ShadowToast.getTextOfLatestToast())
        androidId.setText("0123456789abcdef")
        page.findViewById<View>(R.id.button_generate_device_id).performClick()
        idle(1000)
        assertEquals("4032AF8D61035123906E58E067140CC5", deviceId(page))
    }

    @Test
    fun shareSendsBothIdsAsTextOrToastsWithoutAnApp() {
        val page = page(launch(), 0)
        idle(1000)
        page.findViewById<View>(R.id.button_share_device_id).performClick()
        assertEquals("No application found to share with", ShadowToast.getTextOfLatestToast())
        handle(Intent(Intent.ACTION_SEND).setType("text/plain"))
        page.findViewById<View>(R.id.button_share_device_id).performClick()
        val shared = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("AdMob test device ID: $OWN_DEVICE_ID", shared.getStringExtra(Intent.EXTRA_TEXT))
        page.findViewById<View>(R.id.button_share_android_id).performClick()
        assertEquals("Android ID: 0000000000000abc", shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun settingsSetTheDelayAndErrorLoggingAndOpenThePrivacyOptions() {
        val popup = openPopup(launch(), R.id.button_settings)
        assertEquals("Settings", popup.supportActionBar!!.title)
        val settings = popup.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragment
        val length = settings.findPreference<ListPreference>(app.getString(R.string.pref_animation_length_key))!!
        assertEquals("Medium", length.summary)
        if (length.callChangeListener("2000")) length.value = "2000"
        assertEquals("Long", length.summary)

        settings.findPreference<SwitchPreferenceCompat>(app.getString(R.string.pref_enable_error_logging_key))!!.performClick()
        app.onCreate()
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        settings.findPreference<Preference>(app.getString(R.string.preference_ads_key))!!.performClick()
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // The next generation waits the chosen 2000 ms.
        val page = page(launch(), 0)
        idle(1000)
        assertEquals("", deviceId(page))
        idle(1000)
        assertEquals(OWN_DEVICE_ID, deviceId(page))
    }

    @Test
    fun privacyOptionsEntryIsRemovedWhenConsentDoesNotRequireIt() {
        UserMessagingPlatform.getConsentInformation(app).privacyOptionsRequired = false
        val popup = openPopup(launch(), R.id.button_settings)
        val settings = popup.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragment
        assertNull(settings.findPreference<Preference>(app.getString(R.string.preference_ads_key)))
    }

    @Test
    fun aboutShowsTheAppAndOpensItsLinksAndEmailOrToastsWithoutAnApp() {
        val popup = openPopup(launch(), R.id.button_about)
        assertEquals("About", popup.supportActionBar!!.title)
        val text = popup.findViewById<TextView>(R.id.aboutText)
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertEquals("Developed by Appmaker Studio\nhttp://appmaker.example\n© $year\nVersion 1.08", text.text.toString())
        text.performClick()
        assertEquals("No browser found", ShadowToast.getTextOfLatestToast())
        popup.findViewById<View>(R.id.aboutMessage).performClick()
        assertEquals("No email application found", ShadowToast.getTextOfLatestToast())

        handle(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEBSITE_URL)))
        handle(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_LINK)))
        handle(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null)))
        text.performClick()
        assertEquals(Constants.WEBSITE_URL, shadowOf(app).nextStartedActivity.dataString)
        popup.findViewById<View>(R.id.aboutPrivacyLink).performClick()
        assertEquals(Constants.PRIVACY_LINK, shadowOf(app).nextStartedActivity.dataString)
        popup.findViewById<View>(R.id.aboutMessage).performClick()
        val email = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Device ID for AdMob 1.08", email.getStringExtra(Intent.EXTRA_SUBJECT))
        shadowOf(popup).clickMenuItem(R.id.menu_email)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun closeFinishesThePopup() {
        val popup = openPopup(launch(), R.id.button_about)
        shadowOf(popup).clickMenuItem(android.R.id.home)
        assertTrue(popup.isFinishing)
    }

    @Test
    fun rateDialogShowsAtTheFiftiethLaunchAndNeverAgainAfterNever() {
        repeat(49) { launch() }
        assertNull(ShadowDialog.getLatestDialog())
        launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        launch()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    // Instrumenting commons gives RateThisApp Robolectric's clock, which the test advances.
    @Config(instrumentedPackages = ["co.prilevia.secco.commons"])
    fun rateDialogShowsAfter30DaysAndLaterWaitsAnother30AndRateOpensTheStore() {
        launch()
        ShadowSystemClock.advanceBy(Duration.ofDays(29))
        launch()
        assertNull(ShadowDialog.getLatestDialog())
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        launch()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        launch()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        ShadowSystemClock.advanceBy(Duration.ofDays(30))
        handle(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)))
        launch()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)
        ShadowSystemClock.advanceBy(Duration.ofDays(30))
        launch()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun bannerLoadsAnAdViewIntoItsContainer() {
        val container = launch().findViewById<FrameLayout>(R.id.adContainerView)
        assertEquals(1, container.childCount)
        val adView = container.getChildAt(0) as AdView
        assertEquals(app.getString(R.string.adUnitId), adView.adUnitId)
        assertTrue(adView.minHeight > 0)
    }

    @Test
    fun rotationKeepsTheGeneratedIdAndBackgroundAndResumeRestoresTheLastTab() {
        val controller = Robolectric.buildActivity(GenerateActivity::class.java).setup()
        idle()
        var page = page(controller.get(), 1)
        page.findViewById<EditText>(R.id.value_android_id).setText("0123456789abcdef")
        page.findViewById<View>(R.id.button_generate_device_id).performClick()
        idle(1000)
        val background = shadowOf(page.findViewById<ImageView>(R.id.background).drawable).createdFromResId
        controller.recreate()
        idle()
        page = page(controller.get(), 1)
        assertEquals(background, shadowOf(page.findViewById<ImageView>(R.id.background).drawable).createdFromResId)
        handle(Intent(Intent.ACTION_SEND).setType("text/plain"))
        page.findViewById<View>(R.id.button_share_device_id).performClick()
        assertEquals("AdMob test device ID: 4032AF8D61035123906E58E067140CC5",
            shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        val pager = controller.get().findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 1
        controller.pause()
        pager.currentItem = 0
        controller.resume()
        assertEquals(1, pager.currentItem)

        // Rotating while the own tab's generation is still pending.
        controller.recreate()
        idle(1000)
    }

    @Test
    fun keyboardClosesWhenLeavingTheCustomIdFieldAndOnTheFirstTab() {
        val activity = launch()
        val page = page(activity, 1)
        val field = page.findViewById<EditText>(R.id.value_android_id)
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 1
        idle()
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field) // Robolectric's activity does not track focus itself
        keyboard.showSoftInput(field, 0)
        page.findViewById<View>(R.id.button_generate_device_id).requestFocus()
        idle(200)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        keyboard.showSoftInput(field, 0)
        pager.currentItem = 0
        idle(200)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
    }

    private fun launch(): GenerateActivity =
        Robolectric.buildActivity(GenerateActivity::class.java).setup().get().also { idle() }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun page(activity: GenerateActivity, position: Int): View = activity.supportFragmentManager.fragments
        .first { it.requireArguments().getInt(GenerateActivity.ARG_DECISION_TYPE) == position }.requireView()

    private fun deviceId(page: View) = page.findViewById<EditText>(R.id.value_device_id).text.toString()

    private fun openPopup(activity: GenerateActivity, button: Int): PopupActivity {
        page(activity, 0).findViewById<View>(button).performClick()
        return Robolectric.buildActivity(PopupActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    // Lets another app take the intent, as a share target, browser or mail app would.
    private fun handle(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Handler" } })

    companion object {
        private const val OWN_DEVICE_ID = "7E58D7203008037DB57E5358D321C831"
    }
}
