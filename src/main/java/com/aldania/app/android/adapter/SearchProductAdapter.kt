/*
 * Lists search-result products with image, name, price and market price, and opens the product
 * detail screen when a row is tapped. convert sets up each row's cart button through
 * ShopCartManager. The button is then bound while its row is attached to the window and unbound
 * when the row leaves, so the manager's link to each button follows the rows on screen.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.button.AnimShopButton

class SearchProductAdapter(data: MutableList<ProductInfo>? = null) :
    BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_search_product, data) {

    init {
        setOnItemClickListener { _, _, position ->
            getItem(position)?.run {
                ProductDetailActivity.start(mContext, id)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        val animShopButton = helper.getView<AnimShopButton>(R.id.cartBtn)
        ShopCartManager.getInstance().convertView(animShopButton, item)
        helper.showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, Common.parseEmpty(item.name))
            .setText(R.id.priceTxt, Common.parseEmpty(item.price))
            .setText(
                R.id.normalPriceTxt,
                String.format("\uffe5%s", Common.parseEmpty(item.marketPrice))
            )
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The adapter position counts header views, so the header count is subtracted to get the
        // data index. For example, with one header, adapter position 3 maps to item 2.
        val item = getItem(holder.adapterPosition - headerLayoutCount)
        ShopCartManager.getInstance().bindView(item, holder.getView(R.id.cartBtn))
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Uses the same index mapping as attach, so the item and button pair given to bindView is
        // the one released here.
        val item = getItem(holder.adapterPosition - headerLayoutCount)
        ShopCartManager.getInstance().unBindView(item, holder.getView(R.id.cartBtn))
    }
}
