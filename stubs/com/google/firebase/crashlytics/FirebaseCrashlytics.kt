// Stand-in for Firebase Crashlytics (firebase-crashlytics), which no registry here serves: it only
// keeps whether crash-report collection is on, and sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCrashlyticsCollectionEnabled = true

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
