/*
 * Lists new-user products with an image, name, description, price, a cart button and an in-cart
 * count, and opens the detail screen when a row is tapped. Tapping the cart button adds the
 * product through ShopCartManager. loadCardBtn reads the button state and count back from the
 * manager, and both full binds and payload refreshes run it. Attach and detach register and
 * release each visible cart button with the manager.
 */
package com.aldania.app.android.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.HandleType
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage

class HomeNewUserProductAdapter(
    private val isMatchParent: Boolean = false,
    data:List<ProductInfo>? = null
) : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_home_new_user_product, data) {

    init {
        setOnItemClickListener { _, _, i ->
            val data = getItem(i)?: return@setOnItemClickListener
            ProductDetailActivity.start(mContext, data.id)
        }
        setOnItemChildClickListener { _, view, i ->
            val data = getItem(i)?: return@setOnItemChildClickListener
            // Only cartBtn is registered as a child click view in convert, so the add request is
            // made for cart button taps.
            if (view.id == R.id.cartBtn) {
                ShopCartManager.instance.addProduct(
                    mContext,
                    data,
                    HandleType.add,
                    view = view
                )
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        if (isMatchParent) {
            val view = helper.getView<View>(R.id.itemLayout)
            // The params are replaced whole, so only the margins set below apply: 8dp at the
            // bottom and 4dp on the start and end.
            val lp = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.bottomMargin = 8.getDp()
            lp.marginStart = 4.getDp()
            lp.marginEnd = 4.getDp()
            view.layoutParams = lp
        }
        // Registering cartBtn here sends its taps to the child click listener in init instead of
        // the row click.
        helper.addOnClickListener(R.id.cartBtn)
        loadCardBtn(helper, item)
    }

    private fun loadCardBtn(
        helper: BaseViewHolder,
        item: ProductInfo
    ) {
        val count = ShopCartManager.instance.getCartCount(item)
        // The button stays activated only while the cart count is below productVol. With a volume
        // of 5 it turns off at a count of 5. countTxt is hidden when the count is 0.
        helper.setActivated(R.id.cartBtn, count < item.productVol())
            .setGone(R.id.countTxt,count>0)
            .setText(R.id.countTxt, "$count")
            .showImage(R.id.productImageView, item.image)
            .setText(R.id.nameTxt, item.name.parseEmpty())
            .setText(R.id.descTxt, item.description.parseEmpty())
            .setText(R.id.priceTxt, item.price.parseEmpty())
    }

    override fun convertPayloads(helper: BaseViewHolder, item: ProductInfo, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        // A payload notify runs this instead of convert, so loadCardBtn must be called here for
        // the count and button state to refresh.
        loadCardBtn(helper,item)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The manager follows the cart button only while the row is on screen, and the detach
        // below releases it for the same item.
        val data = getItem(holder.adapterPosition)
        ShopCartManager.instance.bindView(data, holder.getView(R.id.cartBtn))
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val data = getItem(holder.adapterPosition)
        ShopCartManager.instance.unBindView(data, holder.getView(R.id.cartBtn))
    }
}
