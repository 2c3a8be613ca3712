/*
 * Shows one comment image per row of item_product_comment_image, loading each URL string into the
 * row's image view.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.util.showImage

class ProductCommentImageAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_product_comment_image) {

    init {
        setOnItemClickListener { _, _, _ -> }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.showImage(
            R.id.imageView,
            item
        )
    }
}
