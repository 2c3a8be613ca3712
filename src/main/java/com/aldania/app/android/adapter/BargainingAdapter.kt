/*
 * Lists bargain products with their image, name, price and market price. Tapping a row opens the
 * product detail for its id. Tapping the price area opens the bargaining detail screen with the
 * whole item.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.showImage

class BargainingAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_bargaining) {

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // A null item for the position ends the handler without navigating.
            ProductDetailActivity.start(mContext, item.id)
        }

        setOnItemChildClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemChildClickListener
            BargainingDetailActivity.start(mContext, item)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        helper
            .showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, Common.parseEmpty(item.name))
            .setText(R.id.priceTxt, Common.parseEmpty(item.price))
            .setText(R.id.normalPriceTxt, String.format("￥%s", Common.parseEmpty(item.marketPrice)))
            .setGone(R.id.normalPriceTxt, Common.parseFloat(item.marketPrice) > 0)
            .addOnClickListener(R.id.priceLayout)
    }
}
