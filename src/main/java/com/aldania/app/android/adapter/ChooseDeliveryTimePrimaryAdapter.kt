/*
 * Lists delivery dates and marks the one equal to current as activated. putCurrent rebinds every
 * row because the previously marked row isn't tracked. Passing null leaves no row activated.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.DeliverTimeInfo
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.setActivated

/**
 * 选择配送时间 - 日期
 */
class ChooseDeliveryTimePrimaryAdapter : BaseQuickAdapter<DeliverTimeInfo, BaseViewHolder>(R.layout.item_choose_delivery_time_primary) {

    private var current: DeliverTimeInfo? = null

    fun putCurrent(item: DeliverTimeInfo?) {
        current = item
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: DeliverTimeInfo) {
        // The check uses equals, so an equal but distinct DeliverTimeInfo instance is also marked.
        helper.setText(R.id.categoryText, item.dateName.parseEmpty())
            .setActivated(R.id.primayView, current == item)
    }
}
