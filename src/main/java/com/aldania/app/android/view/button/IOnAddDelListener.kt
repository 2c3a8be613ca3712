package com.aldania.app.android.view.button

interface IOnAddDelListener {
    fun onAddSuccess(count: Int)

    fun onDelSuccess(count: Int)

    /** Whether the button may change from oldCount to newCount. */
    fun checkCount(oldCount: Int, newCount: Int): Boolean = true
}
