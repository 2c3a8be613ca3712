/*
 * Shows ProductInfo entries in item_my_collect_product rows and opens ProductDetailActivity for
 * the tapped row's id. The listener is set once in init. On each bind, convert fills the image,
 * name, description, current price and market price, passing every text through Common.parseEmpty
 * first.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.showImage

class MyCollectProductAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_my_collect_product) {

    init {
        onItemClickListener = OnItemClickListener { adapter, view, position ->
            getItem(position)?.let { ProductDetailActivity.start(mContext, it.id) }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        // Only the market price gets the ￥ prefix, so a marketPrice of 12.5 shows as ￥12.5, while
        // priceTxt shows the bare value.
        helper.showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, Common.parseEmpty(item.name))
            .setText(R.id.descTxt, Common.parseEmpty(item.description))
            .setText(R.id.priceTxt, Common.parseEmpty(item.price))
            .setText(R.id.normalPriceTxt, String.format("￥%s", Common.parseEmpty(item.marketPrice)))
    }
}
