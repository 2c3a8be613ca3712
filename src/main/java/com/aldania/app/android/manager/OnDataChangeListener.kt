/*
 * Generic callback that passes one changed value of type T.
 */
package com.aldania.app.android.manager

interface OnDataChangeListener<T> {
    fun onDataChange(data:T)
}
