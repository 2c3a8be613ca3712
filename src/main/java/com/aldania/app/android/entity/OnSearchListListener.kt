/*
 * Supplies an RxLiveData of search text to the search result code.
 */
package com.aldania.app.android.entity

import com.aldania.app.android.util.RxLiveData

/**
 *
 * 搜索结果  api
 */
interface OnSearchListListener {

    fun getSearchLiveData() : RxLiveData<String>
}
