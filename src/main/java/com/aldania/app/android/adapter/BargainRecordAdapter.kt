/*
 * Binds each bargain record row. It shows the user's avatar, falling back to the default user
 * icon, the bargain amount with a 元 suffix and 0 when the amount is missing, and the user's
 * nickname.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.BargainRecordVosItem
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.showImage

class BargainRecordAdapter :
    BaseQuickAdapter<BargainRecordVosItem, BaseViewHolder>(R.layout.item_bargain_record) {

    override fun convert(helper: BaseViewHolder, item: BargainRecordVosItem) {
        helper
            .showImage(R.id.avatarImage, item.userAvatar, R.mipmap.ic_user_default_icon)
            .setText(R.id.priceTxt, String.format("%s元", Common.parseEmpty(item.bargainAmount, "0")))
            .setText(R.id.userNameTxt, Common.parseEmpty(item.userNickname))
    }
}
