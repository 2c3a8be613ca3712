// Stand-in for Umeng's logger: writes to the Android log.
package com.umeng.socialize.utils

import android.util.Log

object SLog {
    @JvmStatic
    fun error(e: Throwable) {
        Log.e("umeng", e.toString(), e)
    }
}
