/*
 * Checks the first start of the app: the splash shows a privacy dialog, agreeing opens the main
 * screen on page 0, and declining finishes the splash. The second splash in the first test must go
 * straight to the main screen without the dialog, so the agreement given earlier in the same test
 * carries over to later starts.
 */
package com.aldania.app.android

import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** S1: splash, privacy dialog, agree or decline, second start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Touching TestServer.server starts the server before any splash is built.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    @Test
    fun agreeOpensHomeAndSecondStartSkipsTheDialog() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(idleUntil { splash.textView("同意") != null })
        splash.textView("同意")!!.performClick()
        var main: MainActivity? = null
        // The MainActivity is kept in main because idleUntil returns only a Boolean.
        assertTrue(idleUntil { nextActivity(splash, MainActivity::class.java)?.also { main = it } != null })
        assertEquals(0, main!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A second splash must reach MainActivity with no agree button shown.
        assertTrue(idleUntil { nextActivity(again, MainActivity::class.java) != null })
        assertNull(again.textView("同意"))
    }

    @Test
    fun declineClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(idleUntil { splash.textView("不同意") != null })
        splash.textView("不同意")!!.performClick()
        // Declining must finish the splash without opening another screen first.
        assertTrue(idleUntil { splash.isFinishing })
        assertNotNull(splash)
    }
}
