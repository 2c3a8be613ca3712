/*
 * Binds each string of the given ObservableArrayList, in list order, to the historyTxt text of one
 * item_search_history row; no click handling is set here.
 */
package com.aldania.app.android.adapter

import com.aldania.app.android.R
import com.aldania.app.android.util.ObservableArrayList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Search history chips.
 */
class SearchHistoryAdapter(data: ObservableArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.historyTxt, item)
    }
}
