/*
 * Checks two rules without any screen: when a decoded LzyResponse reports isOk, and how
 * Common.isNewVersion compares version strings.
 */
package com.aldania.app.android

import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.util.Common
import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules the jobs rest on: the response envelope's success rule and version comparison. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private fun ok(json: String) = Gson().fromJson(json, LzyResponse::class.java).isOk

    @Test
    fun envelopeSucceedsByUploadPathThenStatusThenCode() {
        assertTrue(ok("""{"code":200}"""))
        assertTrue(ok("""{"code":0}"""))
        assertFalse(ok("""{"code":500,"msg":"验证码错误"}"""))
        // Status "fail" fails the envelope even with code 200, while an img_file_path makes it
        // succeed even with code 500.
        assertFalse(ok("""{"code":200,"status":"fail"}"""))
        assertTrue(ok("""{"code":500,"img_file_path":"a.png"}"""))
    }

    @Test
    fun versionsCompareByNumberPerPart() {
        // Parts compare as numbers, so 10 beats 6 though "10" sorts before "6" as text; an extra
        // part is newer, and an empty candidate is not.
        assertTrue(Common.isNewVersion("1.6.3", "1.10.0"))
        assertTrue(Common.isNewVersion("1.6", "1.6.1"))
        assertFalse(Common.isNewVersion("1.6.3", "1.6.3"))
        assertFalse(Common.isNewVersion("1.6.3", ""))
    }
}
