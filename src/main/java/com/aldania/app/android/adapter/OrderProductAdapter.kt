/*
 * Binds a horizontal strip of product images for an order. Each cell shows the image and shows the
 * tag icon only when the business type is PURCHASE. The type applies to the whole list, so after
 * setBussinessType the rows must be rebound before they show it.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.constant.Constants.BusinessType
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.util.showImage

/**
 * @description 订单商品列表
 *
 */
class OrderProductAdapter: BaseQuickAdapter<CartProductInfo, BaseViewHolder> {

    /**
     * Shared by every row. It can be null, in which case the tag icon stays hidden.
     */
    private var businessType: String? = null

    constructor(
        data: List<CartProductInfo>? = null,
        businessType: String? = null
    ) : super(R.layout.item_order_product, data) {
        this.businessType = businessType
    }

    fun setBussinessType(businessType: String?) {
        this.businessType = businessType
    }

    /**
     * Only the image and the tag icon are bound. Name, spec and count are not shown in these
     * cells.
     */
    override fun convert(helper: BaseViewHolder, item: CartProductInfo) {
        helper.showImage(R.id.productImageView, item.image)
            .setGone(R.id.fooderTagIcon, businessType == BusinessType.PURCHASE)
    }
}
