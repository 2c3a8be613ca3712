package com.aldania.app.android

import android.provider.Settings

/**
 * The app on Robolectric's device (robolectric.properties names it, for the start command and every test): the
 * device gets an ANDROID_ID, as every Android device has, before the app starts.
 */
class TestApp : App() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60")
        super.onCreate()
    }
}
