/*
 * Shows the primary category list with one selected row highlighted. It also shows each category's
 * picture when one exists.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

class CategoryPrimayAdapter : BaseQuickAdapter<CategoryDto, BaseViewHolder>(R.layout.item_category_primary) {

    /**
     * The selected position starts at the first row.
     */
    private var currentPosition: Int = 0

    /**
     * This rebinds every row, so the old row loses its activated state and the new one gains it.
     */
    fun putCurrent(position: Int) {
        currentPosition = position
        notifyDataSetChanged()
    }

    /**
     * Returns null when currentPosition is outside the loaded data, for example when the list is
     * empty.
     */
    val current get() = getItem(currentPosition)

    override fun convert(helper: BaseViewHolder, item: CategoryDto) {
        helper.setActivated(R.id.primayView, currentPosition == helper.adapterPosition)
            .setGone(R.id.cateImage, !item.pic.isNullOrEmpty())
            .showImage(R.id.cateImage, item.pic)
            .setText(R.id.categoryText, Common.parseEmpty(item.cateName))
    }
}
