/*
 * Lists delivery hours, where the row equal to currentItem gets an activated label and its check
 * icon. putCurrent stores the choice and rebinds all rows so the old mark is cleared. Passing null
 * clears every mark.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.DeliveryTimesItem
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.setActivated

/**
 * 选择配送时间 - 小时
 */
class ChooseDeliveryTimeSecondaryAdapter : BaseQuickAdapter<DeliveryTimesItem, BaseViewHolder>(R.layout.item_choose_delivery_time_secondary) {

    private var currentItem: DeliveryTimesItem? = null

    fun putCurrent(item: DeliveryTimesItem?) {
        currentItem = item
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: DeliveryTimesItem) {
        // Both views use the same equals check, so for any row the activated label and the check
        // icon always agree.
        helper.setActivated(R.id.timeText, item == currentItem)
            .setText(R.id.timeText, item.showTime.parseEmpty())
            .setGone(R.id.timeChooseIcon, item == currentItem)
    }
}
