/*
 * Fills the home category grid with one icon and name per CategoryDto, and opens CategoryActivity
 * with the tapped category's id.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.CategoryActivity
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.showImage

class HomeCategoryAdapter : BaseQuickAdapter<CategoryDto, BaseViewHolder>(R.layout.item_home_category) {

    init {
        // A position outside the data range gives a null item and the click is dropped. Valid taps
        // pass only the id on.
        setOnItemClickListener { _, _, i ->
            val item = getItem(i) ?: return@setOnItemClickListener
            CategoryActivity.start(mContext, item.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CategoryDto) {
        // The mipmap sample icon goes to showImage as an extra argument next to the category's
        // pic.
        helper
            .showImage(R.id.cateImage,item.pic,R.mipmap.ic_category_sample_icon)
            .setText(R.id.cateText,item.cateName.parseEmpty())
    }

}
