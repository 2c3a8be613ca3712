/*
 * Registers itself with the activity's lifecycle on construction and runs the stored action at
 * ON_DESTROY.
 */
package com.aldania.app.android.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Runs an action when [context] is destroyed. */
class OnLifecycleObserver(val context: FragmentActivity) : LifecycleEventObserver {
    private var onDestroyAction: (() -> Unit)? = null

    init {
        context.lifecycle.addObserver(this)
    }

    fun setOnDestroyAction(action: () -> Unit) {
        onDestroyAction = action
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only the last action set runs; if none was set, nothing happens.
        if (event == Lifecycle.Event.ON_DESTROY) onDestroyAction?.invoke()
    }
}
