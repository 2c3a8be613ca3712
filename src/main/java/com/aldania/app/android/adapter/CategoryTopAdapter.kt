/*
 * Shows top-level categories with one chosen entry, kept as an index in choosePosition that only
 * putChoose can change. putChoose rebinds the old and new rows with a payload, which sends them
 * through convertPayloads. That path redraws only the activated state, not the image or the name.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

/**
 * 分类列表
 */
class CategoryTopAdapter(
    layoutResId: Int = R.layout.item_top_category,
    data: List<CategoryDto>? = null,
    choose: Int = 0
) : BaseQuickAdapter<CategoryDto, BaseViewHolder>(layoutResId, data) {

    var choosePosition = choose
        private set

    /**
     * getItem yields null for a position outside the list, so callers must handle a missing
     * choice.
     */
    val choose: CategoryDto?
        get() = getItem(choosePosition)

    fun putChoose(position: Int) {
        if (choosePosition == position) {
            return
        }
        val oldPosition = choosePosition
        choosePosition = position
        // Example: moving from 0 to 2 rebinds rows 0 and 2 with payload 0, and every other row
        // keeps its state.
        notifyItemChanged(oldPosition, 0)
        notifyItemChanged(choosePosition, 0)
    }

    override fun convert(helper: BaseViewHolder, item: CategoryDto) {
        helper
            .showImage(R.id.cateImage, item.pic, R.mipmap.ic_category_sample_icon)
            .setText(R.id.cateText, item.cateName.parseEmpty())
        //选中的分类
        loadChooseView(helper, item)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: CategoryDto, payloads: MutableList<Any>) {
        loadChooseView(helper, item)
    }

    private fun loadChooseView(helper: BaseViewHolder, item: CategoryDto) {
        helper.setActivated(R.id.cateImageBg, helper.adapterPosition == choosePosition)
            .setActivated(R.id.cateText, helper.adapterPosition == choosePosition)
    }
}
