package com.aldania.app.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.time.Duration

/** Starts the backend stand-in once per JVM and points the app at it (read at App start). */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("app.server", "127.0.0.1:${it.port()}") }
    }
}

/** Runs the paused main looper until [done] holds (network callbacks arrive from other threads). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

fun View.allViews(): Sequence<View> = sequence {
    yield(this@allViews)
    if (this@allViews is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).allViews())
}

fun Activity.root(): View = window.decorView

fun Activity.textView(text: String): TextView? =
    root().allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text?.toString() == text }

fun Activity.shownTexts(): List<String> =
    root().allViews().filterIsInstance<TextView>().filter { it.isShown }.mapNotNull { it.text?.toString() }.filter { it.isNotBlank() }.toList()

/** Builds the activity that [from] started last, as Android would start it. */
fun <T : Activity> nextActivity(from: Activity, type: Class<T>): T? {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: return null
    if (intent.component?.className != type.name) return null
    return Robolectric.buildActivity(type, intent).setup().get()
}
