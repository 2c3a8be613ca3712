/*
 * Lists small category entries, each showing the category picture and name, and opens
 * CategoryActivity with the tapped category's id.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.CategoryActivity
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.showImage

class HomeSmallCategoryAdapter : BaseQuickAdapter<CategoryDto, BaseViewHolder>(R.layout.item_home_small_category) {

    init {
        setOnItemClickListener { adapter, view, i ->
            val dto: CategoryDto = this.getItem(i) ?: return@setOnItemClickListener
            CategoryActivity.start(mContext, dto.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CategoryDto) {
        // The sample category icon is passed as the fallback image for showImage.
        helper.showImage(R.id.cateImage, item.pic, R.mipmap.ic_category_sample_icon)
            .setText(R.id.cateText, item.cateName.parseEmpty())
    }

}
