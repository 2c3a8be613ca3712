/*
 * Shows one page of limited-time discount products, each as an image, a current price and a market
 * price. The product list comes in through the constructor, not through a later load. Tapping an
 * item opens its product detail screen.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.showImage

/**
 * A null list is accepted, and the base adapter then starts with no items.
 */
class HomeLimitDiscountAdapter(data:MutableList<ProductInfo>?) : BaseQuickAdapter<ProductInfo,BaseViewHolder>(
    R.layout.item_home_limit_discount,data) {

    init {
        setOnItemClickListener { _, _, i ->
            val item = getItem(i) ?: return@setOnItemClickListener
            ProductDetailActivity.start(mContext, item.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        helper
            .showImage(R.id.image,item.image)
            .setText(R.id.priceTxt,item.price.parseEmpty())
            .setText(R.id.goPriceTxt,item.marketPrice.parseEmpty())
    }


}
