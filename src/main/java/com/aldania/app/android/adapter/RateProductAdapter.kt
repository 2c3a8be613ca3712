/*
 * Lists rated order products and hands all binding of each CartProductInfo to
 * RateProductViewHolder's bindData.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.aldania.app.android.R
import com.aldania.app.android.entity.CartProductInfo

class RateProductAdapter : BaseQuickAdapter<CartProductInfo, RateProductViewHolder>(R.layout.item_rate_product_order) {

    override fun convert(helper: RateProductViewHolder, item: CartProductInfo) {
        helper.bindData(item)
    }

}
