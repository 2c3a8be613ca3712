/*
 * Binds a ranked product list with image, price, market price, a rank badge and an add-to-cart
 * button with a count label. Item taps open the product detail screen by id, and taps on the cart
 * button add the product through ShopCartManager with the button as anchor. Cart state is read
 * from ShopCartManager on full binds and on payload refreshes, and each holder's cart button is
 * bound to the manager on attach and unbound on detach.
 */
package com.aldania.app.android.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.HandleType
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.show

class VipZoneProductAdapter :
    BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_vip_zone_product) {

    init {
        // Taps whose position no longer maps to an item are ignored.
        setOnItemClickListener { adapter, view, position ->
            val productInfo = getItem(position) ?: kotlin.run { return@setOnItemClickListener }

            ProductDetailActivity.start(context = mContext, id = productInfo.id)
        }

        setOnItemChildClickListener { adapter, view, position ->
            val productInfo = getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.cartBtn -> {
                    ShopCartManager.instance.addProduct(
                        context = mContext,
                        item = productInfo,
                        handleType = HandleType.add,
                        anchor = view
                    )
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        // Registering the child click here is what routes cartBtn taps to the child listener set
        // up in init.
        helper.addOnClickListener(R.id.cartBtn)

        helper.getView<ImageView>(R.id.rankImage).run {
            setImageResource(
                when (helper.adapterPosition) {
                    0 -> R.mipmap.ic_home_number_one_icon
                    1 -> R.mipmap.ic_home_number_two_icon
                    2 -> R.mipmap.ic_home_number_three_icon
                    else -> {
                        R.mipmap.ic_home_number_four_icon
                    }
                }
            )

            // The flag passed to show is true only up to position 4, so positions 3 and 4 both
            // pass true with the fourth icon and rows from 5 on pass false.
            show(helper.adapterPosition <= 4)
        }
        helper.showImage(R.id.productImageView, item.image).setText(R.id.priceTxt, Common.parseEmpty(item.price))
            .setText(R.id.oldPriceTxt, "￥${Common.parseEmpty(item.marketPrice)}")

        loadCardBtn(helper, item)
    }

    private fun loadCardBtn(helper: BaseViewHolder, item: ProductInfo) {
        val count = ShopCartManager.instance.getCartCount(item)
        // The button stays activated while the cart count is below productVol(); with productVol()
        // 3 and 3 in the cart it is deactivated. The count label is visible only when the count is
        // above 0.
        helper.setActivated(R.id.cartBtn, count < item.productVol())
            .setGone(R.id.countTxt, count > 0)
            .setText(R.id.countTxt, "$count")
    }

    override fun convertPayloads(helper: BaseViewHolder, item: ProductInfo, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        // Payload updates redo only the cart state, so the image and texts are not reloaded.
        loadCardBtn(helper, item)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Each attach is paired with an unBindView on detach for the same button and item.
        ShopCartManager.instance.bindView(
            floatView = holder.getView(R.id.cartBtn),
            item = getItem(holder.adapterPosition)
        )
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)

        ShopCartManager.instance.unBindView(
            floatView = holder.getView(R.id.cartBtn),
            item = getItem(holder.adapterPosition)
        )
    }
}
