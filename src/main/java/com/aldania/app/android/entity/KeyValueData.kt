/*
 * A row of up to four texts; normal is a second name for isNormal, with its setter renamed so its
 * JVM name does not clash.
 */
package com.aldania.app.android.entity

class KeyValueData {
    var key: CharSequence? = null
    var value: CharSequence? = null
    var value2: CharSequence? = null
    var time: CharSequence? = null
    var isNormal: Boolean = true
    @set:JvmName("normalSet") var normal: Boolean
        get() = isNormal
        set(value) { isNormal = value }
}
