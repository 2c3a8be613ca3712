/*
 * Fills each message row of item_message_list with the entry's notify time and title, passing both
 * through Common.parseEmpty; the adapter keeps no state beyond its list.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.MessageInfo
import com.aldania.app.android.util.Common

class MessageListAdapter :
    BaseQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.item_message_list) {
    override fun convert(helper: BaseViewHolder, item: MessageInfo) {
        helper.setText(R.id.timeTxt, Common.parseEmpty(item.notifyTime))
            .setText(R.id.nameTxt, Common.parseEmpty(item.title))
    }
}
