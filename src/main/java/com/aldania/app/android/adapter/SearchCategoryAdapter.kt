/*
 * Shows category rows with image and name and keeps one selected row, marked by the activated
 * state of its text. putChoose moves the selection and rebinds only the old and new rows with a
 * payload, which sends them to convertPayloads so only the activated flag is refreshed. setNewData
 * resets the selection to the first row.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

/**
 * Desc:  分类搜索
 */
class SearchCategoryAdapter :
    BaseQuickAdapter<CategoryDto, BaseViewHolder>(R.layout.item_search_category) {

    private var choosePosition = 0

    /**
     * 设置选中状态
     * @param position 选中的位置
     * 返回是否改变
     */
    fun putChoose(position: Int): Boolean {
        if (choosePosition != position) {
            val oldPosition = choosePosition
            choosePosition = position
            // The old position is saved before it is overwritten so both rows get rebound. For
            // example, moving from 0 to 3 rebinds rows 0 and 3, which turns row 0 off and row 3
            // on.
            notifyItemChanged(oldPosition, 0)
            notifyItemChanged(choosePosition, 0)
            return true
        }
        return false
    }

    fun getChoose(): CategoryDto? {
        return getItem(choosePosition)
    }

    override fun setNewData(data: List<CategoryDto>?) {
        choosePosition = 0
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: CategoryDto) {
        helper.showImage(R.id.cateImage, item.pic)
            .setText(R.id.cateText, Common.parseEmpty(item.cateName))
        loadChoose(helper)
    }

    private fun loadChoose(helper: BaseViewHolder) {
        helper.setActivated(R.id.cateText, helper.adapterPosition == choosePosition)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: CategoryDto?, payloads: MutableList<Any>) {
        loadChoose(helper)
    }
}
