/*
 * Renders SkuInfo options as text chips, with the chip at index choosedP marked activated. A value
 * of -1 means nothing is chosen, and choose then returns null.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.SkuInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated

class ProductSpecitionChildAdapter(data: List<SkuInfo>?, var choosedP : Int = -1) :
    BaseQuickAdapter<SkuInfo, BaseViewHolder>(R.layout.item_product_specifition_child, data) {

    val choose : SkuInfo?
        get() {
            return if (choosedP != -1){
                getItem(choosedP)
            }else null
        }

    fun setChoosedPosition(position : Int){
        val last = choosedP
        choosedP = position
        // Only the previous and new rows are rebound, so just those two chips change state.
        if (last != -1){
            notifyItemChanged(last)
        }
        notifyItemChanged(choosedP)
    }

    override fun convert(helper: BaseViewHolder, item: SkuInfo) {
        // A chip is active when its holder's adapter position equals choosedP.
        helper.setText(R.id.text, Common.parseEmpty(item.spec))
            .setActivated(R.id.text, choosedP == helper.adapterPosition)
    }

}
