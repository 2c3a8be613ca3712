/*
 * Lists map point-of-interest search results with a single selection; the row at selectPosition
 * shows an activated checker.
 */
package com.aldania.app.android.adapter

import com.amap.api.services.core.PoiItemV2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.util.setActivated

class SearchAddressAdapter : BaseQuickAdapter<PoiItemV2, BaseViewHolder>(R.layout.item_search_address) {

    /**
     * -1 matches no adapter position, so nothing is selected at first; each assignment redraws
     * every row.
     */
    var selectPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: PoiItemV2) {
        helper.setText(R.id.nameTxt, item.title)
            .setText(R.id.detailTxt, item.provinceName + item.cityName + item.adName + item.snippet)
            .setActivated(R.id.checkerImage, helper.adapterPosition == selectPosition)
    }
}
