/*
 * Lists frequently purchased products with an image, name, description, price, market price, label
 * tags and an animated cart button, and opens the product detail screen when a row is tapped. In
 * convert, ShopCartManager prepares the cart button. It then registers the button while the row is
 * on screen and releases it when the row scrolls off, so attach and detach calls must stay paired
 * for the same item.
 */
package com.aldania.app.android.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.appendProductTag
import com.aldania.app.android.util.formatHtmlAndGone
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.button.AnimShopButton

class FrequentPurchaseAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_frequent_purchase) {

    init {
        // The base adapter removes headers from the position it gives this listener, so the
        // position indexes the data list directly. getItem returns null outside the list's range,
        // and the tap is then ignored.
        setOnItemClickListener { _, _, i ->
            val data = getItem(i) ?: return@setOnItemClickListener
            ProductDetailActivity.start(mContext, data.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        val cartBtn: AnimShopButton = helper.getView(R.id.cartBtn)
        ShopCartManager.instance.convertView(cartBtn, item)
        helper
            .showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, item.name.parseEmpty())
            .formatHtmlAndGone(R.id.descTxt, item.description)
            .setText(R.id.priceTxt, item.price.parseEmpty())
            .setText(R.id.normalPriceTxt, "￥${item.marketPrice.parseEmpty()}")
        val tagLayout = helper.getView<ViewGroup>(R.id.tagLayout)
        tagLayout.appendProductTag(item.productLables)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Adapter positions count header views, so the header count is subtracted first. With one
        // header, adapter position 3 is item 2.
        val position = holder.adapterPosition - headerLayoutCount
        val data = getItem(position)
        val cartBtn = holder.getView<View>(R.id.cartBtn)
        ShopCartManager.instance.bindView(data, cartBtn)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val position = holder.adapterPosition - headerLayoutCount
        val data = getItem(position)
        val cartBtn = holder.getView<View>(R.id.cartBtn)
        // This releases the button registered in onViewAttachedToWindow, and it works out the item
        // the same way so both calls use the same data.
        ShopCartManager.instance.unBindView(data, cartBtn)
    }
}
