/*
 * Shared fixed strings: the developer credit, website, contact address, privacy page built from
 * the website, and the log tag.
 */
package co.prilevia.secco.deviceidforadmob

object Constants {
    const val DEVELOPER = "Appmaker Studio"
    const val WEBSITE_URL = "http://appmaker.example"
    const val CONTACT_EMAIL = "contact@appmaker.example"
    const val PRIVACY_LINK = "${WEBSITE_URL}/policy/device_id_for_admob_privacy_policy.html"
    const val TAG = "DeviceIdForAdmob"
}
