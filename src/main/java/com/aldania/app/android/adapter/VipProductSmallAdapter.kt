/*
 * Shows VIP products as single-row selectable cards with name and price. putIndex stores the
 * chosen position and refreshes the previous and new cards, and every bind, full or payload-only,
 * activates the card whose adapter position equals that index.
 */
package com.aldania.app.android.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.VipProductDto
import com.aldania.app.android.util.Common

class VipProductSmallAdapter :
    BaseQuickAdapter<VipProductDto, BaseViewHolder>(R.layout.item_vip_product_small) {


    /**
     * 当前选择产品
     */
    private var currentCardIndex: Int = -1


    fun putIndex(index: Int) {
        val temp = currentCardIndex
        currentCardIndex = index
        // A previous value of -1 means no card was selected, so there is nothing to clear.
        if (temp != -1) {
            notifyItemChanged(temp)
        }
        notifyItemChanged(currentCardIndex)
    }

    override fun setNewData(data: List<VipProductDto>?) {
        // One column per product with a minimum of 1: five items give five columns, and an empty
        // or null list gives one.
        var count = if (data?.size ?: 0 >= 1) data?.size else 1

        recyclerView?.layoutManager = GridLayoutManager(recyclerView.context, count!!)
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: VipProductDto) {
        helper.setText(R.id.titleText, Common.parseEmpty(item.name))
            .setText(R.id.priceTxt, Common.parseEmpty(item.price))
        itemSelected(helper, item)
    }

    /**
     * itemLayout changeSelector
     * @param helper BaseViewHolder
     * @param viewDto VipProductDto
     */
    private fun itemSelected(helper: BaseViewHolder, viewDto: VipProductDto) {
        helper.getView<View>(R.id.itemLayout).isActivated = currentCardIndex == helper.adapterPosition
    }

    /**
     * Payload refreshes only redo the activated state and leave the texts as they are.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: VipProductDto, payloads: MutableList<Any>) {
        itemSelected(helper, item)
    }
}
