/*
 * Shows VIP products as a single-row grid of selectable cards with name, price and original price.
 * A caller marks a card with putIndex, which stores its position and refreshes the old and new
 * cards; each bind then activates the card at that position, and getChoose returns its item.
 */
package com.aldania.app.android.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.VipProductDto
import com.aldania.app.android.util.Common

class VipProductBigAdapter : BaseQuickAdapter<VipProductDto, BaseViewHolder>(R.layout.item_vip_product_big) {


    /**
     * 当前选择产品
     */
    private var currentCardIndex: Int = -1


    /**
     * 获取当前选择的数据
     *
     * @return VipProductDto?
     */
    fun getChoose(): VipProductDto? {
        // -1 means nothing is selected, so null comes back until putIndex has been called.
        return if (currentCardIndex != -1) {
            getItem(currentCardIndex)
        } else null
    }

    fun putIndex(index: Int) {
        val temp = currentCardIndex
        currentCardIndex = index
        // The previous card is refreshed so its highlight clears; this is skipped when it was -1,
        // which is no real position.
        if (temp != -1) {
            notifyItemChanged(temp)
        }
        notifyItemChanged(currentCardIndex)
    }

    override fun setNewData(data: List<VipProductDto>?) {
        // One column per product keeps every card in one row: 3 items give 3 columns, while null
        // or empty data falls back to 1, since a grid needs at least one span.
        var count = if (data?.size ?: 0 >= 1) data?.size else 1

        recyclerView?.layoutManager = GridLayoutManager(recyclerView.context, count!!)
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: VipProductDto) {
        helper.setText(R.id.titleText, Common.parseEmpty(item.name))
            .setText(R.id.priceTxt, Common.parseEmpty(item.price))
            .setText(R.id.oldPriceTxt, "原价￥${Common.parseEmpty(item.originalPrice)}")
        itemSelected(helper, item)
    }

    /**
     * itemLayout changeSelector
     * @param helper BaseViewHolder
     * @param viewDto VipProductDto
     */
    private fun itemSelected(helper: BaseViewHolder, viewDto: VipProductDto) {
        // Selection is matched by adapter position, not by item, so the activated state follows
        // the index stored by putIndex.
        helper.getView<View>(R.id.itemLayout).isActivated = currentCardIndex == helper.adapterPosition
    }

    override fun convertPayloads(helper: BaseViewHolder, item: VipProductDto, payloads: MutableList<Any>) {
        itemSelected(helper, item)
    }
}
