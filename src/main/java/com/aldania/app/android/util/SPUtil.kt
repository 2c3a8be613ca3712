/*
 * Keeps app settings in SharedPreferences. SPUtil delegates, made through defSP or defSPApp, read
 * and write a key with the getter or putter picked by the runtime type of the default or the new
 * value. putSpu, getSpu and the cleanup functions work directly on the userConfig file through
 * globalSp, which is opened once on first use.
 */
package com.aldania.app.android.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.aldania.app.android.App
import com.aldania.app.android.manager.OnDataChangeListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

//创建一个全局的SpUtils文件存储
const val SPFileName = "userConfig.preferences"

//APP 专有存储 名称，不要在其他地方使用
const val SPFileNameApp = "com.aldania.app.android.preferences"

val mACache: ACache by lazy { ACache.get(App.getContext()) }

/**
 * With an empty key the delegate stores under the property's own name, so `var token by defSP("")`
 * uses the key "token".
 */
fun <R, T>  R.defSP(o: T): SPUtil<T> {
    return SPUtil("", o)
}

fun <R, T>  R.defSP(key: String, o: T): SPUtil<T> {
    return SPUtil(key, o)
}

fun <R, T>  R.defACache(key: String, o: T,listener: OnDataChangeListener<T>? = null): ACacheIn<T> {
    return ACacheIn(key, o, listener)
}

/**
 * Works like defSP, but the value lives in the separate SPFileNameApp file.
 */
fun <R, T>  R.defSPApp(key: String, o: T): SPUtil<T> {
    return SPUtil(key, o, SPFileNameApp)
}

/**
 * commit() writes synchronously and removes every key in the given file.
 */
fun cleanSP(fileName: String = SPFileName) {
    App.getContext()
        .getSharedPreferences(fileName, android.content.Context.MODE_PRIVATE)
        .edit().clear().commit()

}

val globalSp by lazy {
    App.getContext().getSharedPreferences(SPFileName, Context.MODE_PRIVATE)
}

@SuppressLint("CommitPrefEdits")
fun <T> putSpu(key: String, value: T) {
    // The value's runtime type picks the putter, and a null or other type throws before anything
    // is committed.
    globalSp.edit().apply {
        when (value) {
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            else -> throw IllegalArgumentException("类型错误")
        }
    }.commit()
}

@Suppress("UNCHECKED_CAST")
fun <T> getSpu(key: String, defValue: T): T{
    // The default's type decides which getter runs, and the result is cast unchecked back to T.
    return when (defValue) {
        is String -> globalSp.getString(key, defValue)
        is Boolean -> globalSp.getBoolean(key, defValue)
        is Int -> globalSp.getInt(key, defValue)
        is Float -> globalSp.getFloat(key, defValue)
        is Long -> globalSp.getLong(key, defValue)
        else -> throw IllegalArgumentException("类型错误")
    } as T
}

/**
 * For example, "user" matches "userName", but it matches "lastUser" only when ignoreCase is true.
 */
fun cleanSPByKeyContanins(contaninNameKey: String, ignoreCase: Boolean = false) {
    var isChange = false
    globalSp.edit().apply {
        globalSp.all.forEach {
            if (!(it.key.isNullOrEmpty())) {
                if (it.key.contains(contaninNameKey, ignoreCase)) {
                    // Removals are queued on the editor and take effect only when apply() runs, so
                    // the map being iterated is not changed here.
                    remove(it.key)
                    isChange = true
                }
            }
        }
        // With no match nothing is written, and apply() saves in the background.
        if (isChange) {
            apply()
        }
    }


}

/** A property kept in the SharedPreferences file [fileName]; an empty key takes the property's name. */
class SPUtil<T>(private val key: String, private val default: T, private val fileName: String = SPFileName) : ReadWriteProperty<Any?, T> {
    private val sp by lazy { App.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val name = key.ifEmpty { property.name }
        // A null default falls through to the String branch.
        return when (default) {
            is Boolean -> sp.getBoolean(name, default)
            is Int -> sp.getInt(name, default)
            is Long -> sp.getLong(name, default)
            is Float -> sp.getFloat(name, default)
            else -> sp.getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = sp.edit()
        val name = key.ifEmpty { property.name }
        // The type of the new value, not of the default, picks the putter, so a null value goes to
        // putString.
        when (value) {
            is Boolean -> editor.putBoolean(name, value)
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Float -> editor.putFloat(name, value)
            else -> editor.putString(name, value as String?)
        }
        editor.apply()
    }
}
