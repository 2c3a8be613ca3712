/*
 * Lists limited-time discount products with image, name, description, current price and a market
 * price prefixed with ￥; tapping a row opens its product detail. The discount status drives both
 * the price block's activated state and which badge image the subscribe button shows.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.formatHtmlAndGone
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

class LimitDiscountAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_limit_discount) {

    init {
        setOnItemClickListener { _, _, position ->
            val dto: ProductInfo = this.getItem(position) ?: return@setOnItemClickListener
            ProductDetailActivity.start(mContext, dto.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        // The subscribe badge is registered as a child click target, so its taps go to the
        // adapter's child click listener, which is set outside this class, and not to the row
        // click.
        helper.showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, item.name.parseEmpty())
            .formatHtmlAndGone(R.id.descTxt, item.description)
            .setText(R.id.priceTxt, item.price.parseEmpty())
            .setText(R.id.normalPriceTxt, String.format("￥%s", item.marketPrice.parseEmpty()))
            .setActivated(
                R.id.priceLayout,
                item.discountLimitStatus != null && item.discountLimitStatus == Constants.ProductLimitDiscountStatus.doing
            )
            .setImageResource(
                R.id.subscribeImageView, when (item.discountLimitStatus) {
                    // Any status other than the three listed, including null, shows the finished
                    // badge; the price block is activated only for doing.
                    Constants.ProductLimitDiscountStatus.doing -> R.mipmap.ic_limit_discount_qiang_icon
                    Constants.ProductLimitDiscountStatus.needSubscribe -> R.mipmap.ic_limit_discount_kaishitixing_icon
                    Constants.ProductLimitDiscountStatus.subscribed -> R.mipmap.ic_limit_discount_yidingyue_icon
                    else -> R.mipmap.ic_limit_discount_finished_icon
                }
            )
            .addOnClickListener(R.id.subscribeImageView)
    }

}
