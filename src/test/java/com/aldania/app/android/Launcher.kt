/*
 * Runs the app once under Robolectric instead of checking behaviour: it starts the splash screen,
 * or the activity named by -Dactivity, and waits for content. Then it prints the visible view tree
 * and saves a PNG of the screen.
 */
package com.aldania.app.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.SplashActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the backend stand-in, then the app as Android starts it. Prints the
 * screen's view tree and writes target/screen.png. -Dactivity=<class> starts another activity.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Launcher {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    @Test
    fun start() {
        val name = System.getProperty("activity")
        @Suppress("UNCHECKED_CAST")
        val activity: Activity = if (name != null) {
            Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        } else {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The splash either shows a 同意 button or finishes by itself; the safe call clicks the
            // button only when it is present.
            idleUntil { splash.textView("同意") != null || splash.isFinishing }
            splash.textView("同意")?.performClick()
            var main: MainActivity? = null
            // Captures MainActivity once the splash starts it; if that never happens, the splash
            // itself is dumped.
            idleUntil { nextActivity(splash, MainActivity::class.java)?.also { main = it } != null }
            main ?: splash
        }
        // A fixed long idle with no condition, so content that arrives late is drawn before the
        // dump.
        idleUntil(8_000)
        println("== ${activity.javaClass.name}")
        dump(activity.window.decorView, "")
        val root = activity.window.decorView
        // NATIVE graphics mode lets draw render real pixels into this bitmap, which is sized to
        // the decor view.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/screen.png")
    }

    private fun dump(v: View, indent: String) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (v.visibility != View.VISIBLE) return
        // Only positive ids can have a resource entry; runCatching turns an id without one into no
        // name instead of an exception.
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
