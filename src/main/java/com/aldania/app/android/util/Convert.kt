/*
 * Wraps one shared Gson instance to parse JSON into a class or generic type and to serialise any
 * value back to JSON.
 */
package com.aldania.app.android.util

import com.google.gson.Gson
import java.lang.reflect.Type

/** JSON through Gson. */
object Convert {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    fun <T> fromJson(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)

    fun toJson(value: Any?): String = gson.toJson(value)
}
