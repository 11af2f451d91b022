// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It holds
// only the members the app calls, works offline and synchronously, and a loaded AdView shows a plain
// placeholder of its size instead of an ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.provider.Settings
import android.view.Gravity
import android.widget.TextView
import java.security.MessageDigest

object MobileAds {
    internal var requestConfiguration = RequestConfiguration.Builder().build()

    // There is no ad network to reach, so nothing needs starting.
    fun initialize(context: Context) {}

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

class RequestConfiguration private constructor(internal val testDeviceIds: List<String?>) {
    class Builder {
        private var testDeviceIds: List<String?> = emptyList()

        fun setTestDeviceIds(testDeviceIds: List<String?>) = apply { this.testDeviceIds = testDeviceIds.toList() }

        fun build() = RequestConfiguration(testDeviceIds)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    // A device is named by the MD5 of its Android ID in uppercase hex.
    fun isTestDevice(context: Context): Boolean {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return false
        val hash = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        return hash.joinToString("") { "%02X".format(it) } in MobileAds.requestConfiguration.testDeviceIds
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        // An anchored banner is about a sixth as high as it is wide, between 50 and 90 dp.
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width / 6).coerceIn(50, 90))
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null
    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(adRequest: AdRequest) {
        val size = checkNotNull(adSize) { "The ad size must be set before loadAd is called." }
        val density = resources.displayMetrics.density
        minWidth = (size.width * density).toInt()
        minHeight = (size.height * density).toInt()
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        text = "Ad"
    }
}
