/*
 * Fills one store row per StoreInfo, and each field goes through Common.parseEmpty before it is
 * shown.
 */
package com.aldania.app.android.adapter

import com.aldania.app.android.R
import com.aldania.app.android.entity.StoreInfo
import com.aldania.app.android.util.Common
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Store rows: name, delivery distance, address and contact.
 */
class StoreListAdapter : BaseQuickAdapter<StoreInfo, BaseViewHolder>(R.layout.item_store_list) {

    override fun convert(helper: BaseViewHolder, item: StoreInfo) {
        // City and address are joined with no separator, while lead name and phone are joined by
        // one space, so name A and phone 123 show as A 123.
        helper.setText(R.id.nameTxt, Common.parseEmpty(item.name))
            .setText(R.id.distanceTxt, Common.parseEmpty(item.deliveryDistance))
            .setText(R.id.addressTxt, Common.parseEmpty(item.city) + Common.parseEmpty(item.address))
            .setText(R.id.leadTxt, String.format("%s %s", Common.parseEmpty(item.leadName), Common.parseEmpty(item.leadPhone)))
    }
}
