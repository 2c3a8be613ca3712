/*
 * Binds product comments to item_product_comment rows, handing each item to
 * ProductCommentViewHolder.convert, which fills the row.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.aldania.app.android.R
import com.aldania.app.android.entity.ProductCommentDto

class ProductCommentAdapter :
    BaseQuickAdapter<ProductCommentDto, ProductCommentViewHolder>(R.layout.item_product_comment) {

    override fun convert(helper: ProductCommentViewHolder, item: ProductCommentDto) {
        helper.convert(item)
    }
}
