/*
 * Lifecycle callbacks keep a list of activities from creation to destruction and a count of
 * started ones. The last live activity created serves as the current one, and a positive count
 * means some activity is started. The finish helpers iterate over a copy, because destroy
 * callbacks remove entries from the list.
 */
package com.aldania.app.android.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.io.Serializable

/** The app's live activities, in creation order; registered by App. */
object GlobalActivityStack : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()
    private var started = 0

    fun getCurrentActivity(): Activity? = activities.lastOrNull()

    fun isForeground() = started > 0

    fun finishAll() = activities.toList().forEach { it.finish() }

    fun startAndFinishOthers(intent: Intent) {
        // The snapshot is taken before starting, so the new activity, created afterwards, is not
        // finished with the others. With no activities, nothing is started.
        val others = activities.toList()
        others.lastOrNull()?.startActivity(intent)
        others.forEach { it.finish() }
    }

    fun startAndFinishOthers(cls: Class<*>, extras: Map<String, Any>) {
        val intent = Intent(getCurrentActivity(), cls)
        // Boolean, Int and String values use their typed putExtra. Any other value must be
        // Serializable, or the cast throws ClassCastException.
        extras.forEach { (key, value) ->
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value as Serializable)
            }
        }
        startAndFinishOthers(intent)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
