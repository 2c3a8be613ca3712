/*
 * Binds category-page products to rows whose cart button and quantity badge follow
 * ShopCartManager's count for each product. Tapping a row opens ProductDetailActivity with the
 * product id, and tapping cartBtn adds the product through ShopCartManager. Both convert and
 * convertPayloads end in loadCardBtn, so a payload rebind redraws the whole row from the current
 * cart count. Each attached holder's cartBtn is bound to its product in ShopCartManager, and it is
 * unbound again on detach.
 */
package com.aldania.app.android.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.HandleType
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.Common.parseFloat
import com.aldania.app.android.util.appendProductTag
import com.aldania.app.android.util.formatHtmlAndGone
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

/**
 * 分类页面的产品列表
 */
class CategoryProductAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_category_product) {

    init {
        //注册点击事件
        setOnItemClickListener { _, _, i ->
            val d = getItem(i) ?: return@setOnItemClickListener
            ProductDetailActivity.start(mContext, d.id)
        }
        //加购
        setOnItemChildClickListener { _, v, i ->
            val product = getItem(i) ?: return@setOnItemChildClickListener
            when (v.id) {
                // Only cartBtn is handled here. Its click reaches this listener because convert
                // registers it with addOnClickListener on every bind.
                R.id.cartBtn -> {
                    ShopCartManager.instance.addProduct(mContext, product, HandleType.add, view = v)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        helper.addOnClickListener(R.id.cartBtn)
        loadCardBtn(helper, item)
    }

    /**
     * The button stays activated while the cart count is below productVol(). For example, with
     * count 3 and productVol() 3 it turns inactive. Visibility of the count badge depends on count
     * > 0, and the market price depends on its parsed value being above zero.
     */
    private fun loadCardBtn(helper: BaseViewHolder, item: ProductInfo) {
        val count = ShopCartManager.instance.getCartCount(item)
        helper//加购
            .setActivated(R.id.cartBtn, count < item.productVol())
            .setGone(R.id.countTxt, count > 0)
            .setText(R.id.countTxt, count.toString())
            //图片
            .showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, item.name.parseEmpty())
            //商城价
            .setText(R.id.priceTxt, item.price.parseEmpty())
            //市场价
            .setText(R.id.normalPriceTxt, "￥${item.marketPrice.parseEmpty()}")
            .setGone(R.id.normalPriceTxt, item.marketPrice.parseFloat() > 0F)
            //是否显示私厨料理标
            .setGone(R.id.fooderTagIcon, item.businessType == Constants.BusinessType.PURCHASE)
            .formatHtmlAndGone(R.id.descTxt, item.description)

        val tagLayout = helper.getView<ViewGroup>(R.id.tagLayout)
        tagLayout.appendProductTag(item.productLables)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: ProductInfo, payloads: List<Any>) {
        super.convertPayloads(helper, item, payloads)
        loadCardBtn(helper, item)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Binding on attach and unbinding on detach, both looked up by adapterPosition, keep
        // ShopCartManager's button for a product matched to the holder that is currently on
        // screen.
        ShopCartManager.instance.bindView(getItem(holder.adapterPosition), holder.getView(R.id.cartBtn))
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        ShopCartManager.instance.unBindView(getItem(holder.adapterPosition), holder.getView(R.id.cartBtn))
    }
}
