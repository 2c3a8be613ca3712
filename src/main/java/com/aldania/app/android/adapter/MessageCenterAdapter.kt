/*
 * Shows message center entries with a type icon, title, time, content and an unread count badge.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.MessageCenterInfo
import com.aldania.app.android.util.Common.parseEmpty

class MessageCenterAdapter(data: MutableList<MessageCenterInfo>) :
    BaseQuickAdapter<MessageCenterInfo, BaseViewHolder>(R.layout.item_message_center, data) {

    override fun convert(helper: BaseViewHolder, item: MessageCenterInfo) {
        helper.setImageResource(R.id.messageTypeIcon, item.icon)
            .setText(R.id.titleText, item.title)
        load(helper, item)
    }

    /**
     * Holds the fields that change between updates; the badge text is the unread count, and the
     * badge is visible only when that count is above zero.
     */
    private fun load(helper: BaseViewHolder, item: MessageCenterInfo) {
        helper.setText(R.id.timeText, item.time.parseEmpty())
            .setText(R.id.redNumText, item.unread.toString())
            .setGone(R.id.redNumText, item.unread > 0)
            .setText(R.id.contentText, item.content.parseEmpty())
    }

    /**
     * Payload updates rebind just these fields, leaving the icon and title as already drawn.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: MessageCenterInfo, payloads: List<Any?>) {
        load(helper, item)
    }

}
