/*
 * Stores strings in files named by key and builds a property delegate on them. ACacheIn reads its
 * key only while no value is held in memory, parses the text into the default's class and keeps
 * the result, while each assignment updates memory, rewrites the file as JSON and then notifies
 * the listener.
 */
package com.aldania.app.android.util

import android.content.Context
import com.aldania.app.android.manager.OnDataChangeListener
import java.io.File
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A small file cache: one file per key under the app's cache folder. */
class ACache private constructor(private val dir: File) {
    companion object {
        @JvmStatic
        fun get(context: Context) = ACache(File(context.cacheDir, "ACache").apply { mkdirs() })
    }

    fun put(key: String, value: String) = File(dir, key).writeText(value)

    /**
     * A missing key gives null.
     */
    fun getAsString(key: String): String? = File(dir, key).takeIf { it.exists() }?.readText()

    fun remove(key: String) = File(dir, key).delete()
}

/** A property kept in [mACache] as JSON; the listener hears every change. */
class ACacheIn<T>(private val key: String, private val default: T, private val listener: OnDataChangeListener<T>? = null) :
    ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A missing file, JSON that fails to parse, or a null default all give default; the result
        // is cached, but a null result leaves the file to be read again next time.
        return value ?: (mACache.getAsString(key)?.let { runCatching { Convert.fromJson(it, default!!::class.java) }.getOrNull() } ?: default)
            .also { value = it }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        // The file is written before the listener is called, so a read from inside the listener
        // sees the new value.
        mACache.put(key, Convert.toJson(value))
        listener?.onDataChange(value)
    }
}
