/*
 * Binds each CartProductInfo of an order into one row of item_order_product_detail, showing its
 * image, name, spec, price, market price and quantity.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.showImage

class OrderProductDetailAdapter(data: List<CartProductInfo>?) :
    BaseQuickAdapter<CartProductInfo,
        BaseViewHolder>(R.layout.item_order_product_detail, data) {
    override fun convert(helper: BaseViewHolder, item: CartProductInfo) {
        // The setters chain on the same holder; the market price gets a "￥" prefix and the count
        // an "x" prefix, so a num of 3 shows as "x3".
        helper.showImage(
            R.id.productImageView,
            item.image
        )
            .setText(R.id.nameTxt, item.name.parseEmpty())
            .setText(R.id.specTxt, item.subName.parseEmpty())
            .setText(R.id.priceTxt, item.price.parseEmpty())
            .setText(
                R.id.normalPriceTxt, "￥%s".format(
                    item.marketPrice.parseEmpty()
                )
            )
            .setText(R.id.numberTxt, "x%d".format(item.num))
    }
}
