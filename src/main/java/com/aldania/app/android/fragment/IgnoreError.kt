/*
 * Error handler that discards every Throwable passed to it.
 */
package com.aldania.app.android.fragment

object IgnoreError : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        // 忽略错误
    }
}
