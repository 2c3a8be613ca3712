/*
 * Lists an order's products for a refund, each with a selection checker and a refund button.
 * Clicks on the button reach whatever item-child click listener the owner sets. A full bind fills
 * every field, while a bind with a payload only refreshes the checker.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

class RefundProductAdapter(data: List<CartProductInfo>?) :
    BaseQuickAdapter<CartProductInfo, BaseViewHolder>(R.layout.item_refund_product, data) {

    override fun convert(helper: BaseViewHolder, item: CartProductInfo) {
        helper.showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, item.name.parseEmpty())
            .setText(R.id.priceTxt, item.totalAmount.parseEmpty())
            .setText(R.id.numberTxt, String.format("x%d", item.num))
            .setText(R.id.refundPriceTxt, String.format("预计退款￥%s", item.amount.parseEmpty("0")))
            .setActivated(R.id.checkerImage, item.isSelected)
            .addOnClickListener(R.id.refundBtn)
            .setVisible(R.id.checkerImage, item.refundStatus == Constants.RefundStatus.not_refund)
            .setText(R.id.refundBtn, if (item.refundStatus == Constants.RefundStatus.not_refund) "申请退款" else "退款详情")
            .setText(R.id.specTxt, item.subName.parseEmpty())
    }


    /**
     * Any payload rebind only refreshes the checker, so selection can be toggled without binding
     * the whole row again.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: CartProductInfo, payloads: MutableList<Any>) {
        helper.setActivated(R.id.checkerImage, item.isSelected)
    }
}
