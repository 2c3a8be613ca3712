/*
 * Plain starts add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. For-result starts
 * add a headless GhostFragment carrying the intent and a fresh request code, and remove it after
 * the callback has run.
 */
package com.aldania.app.android.util.messenger

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlin.reflect.KClass

/**
 * Starts activities, and activities for a result through a GhostFragment.
 */
object ActivityMessenger {
    var sRequestCode = 0

    fun startActivity(context: Context, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun startActivity(context: Context, clazz: KClass<*>) = startActivity(context, clazz.java)

    inline fun <reified T : Activity> startActivity(context: Context) = startActivity(context, T::class.java)

    @Suppress("DEPRECATION")
    fun startActivityForResult(activity: Activity, intent: Intent, callback: (Intent?) -> Unit) {
        val fragment = GhostFragment()
        // Each call increments the shared counter, so the first request uses 1 and later ones get
        // new codes.
        fragment.init(++sRequestCode, intent) { result ->
            callback(result)
            activity.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        activity.fragmentManager.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
    }
}
