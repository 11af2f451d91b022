/*
 * Reads the device's Android ID from secure settings and left-pads it with zeros to at least 16
 * characters. It also turns a string into the upper-case hex of its MD5 digest, returning null if
 * the platform offers no MD5.
 */
package co.prilevia.secco.deviceidforadmob

import android.content.Context
import android.provider.Settings
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * ID utilities
 */
object IDUtils {

    private const val TAG = "DeviceIdForAdmob"

    // Method to extract android ID from the device
    fun getAndroidID(context: Context?): String {
        val CLOG = "IDUtils getAndroidID "
        var str = Settings.Secure.getString(context?.contentResolver,Settings.Secure.ANDROID_ID)

        Log.d(TAG, CLOG + "from settings "+str)

        // Pad zeros if lenght < 16
        while (str.length < 16) {
            // For example, a 13-character ID gains three leading zeros; longer IDs are returned
            // unchanged.
            str = "0"+str
        }
        Log.d(TAG, CLOG + "final "+str)
        return str
    }

    fun hashMD5(s: String): String? {
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuffer()
            for (b in messageDigest) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, written "ff";
                // one-digit values such as 10 give "a" and are padded to "0a".
                var h = Integer.toHexString(b.toInt() and 0xFF)
                while (h.length < 2)
                    h = "0$h"
                hexString.append(h)
            }
            return hexString.toString().toUpperCase(Locale.ROOT)

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return null
    }
}
