/*
 * Renders a cart list that mixes group rows and product rows, and each group row holds a nested
 * RecyclerView with its own ShopCartAdapter over that group's products. The nested adapter gets
 * the same handleAddMap instance and productCheckAction. As a result, checks made in any nested
 * list land in one shared map keyed by product id and reach the outer callback. Tapping a product
 * opens its detail screen, a group's next button opens the screen for that group type, and cart
 * buttons are bound to and unbound from ShopCartManager as rows attach and detach.
 */
package com.aldania.app.android.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingActivity
import com.aldania.app.android.activity.main.LimitDiscountActivity
import com.aldania.app.android.activity.main.MjDiscountActivity
import com.aldania.app.android.activity.main.NewProductActivity
import com.aldania.app.android.activity.main.VipZoneActivity
import com.aldania.app.android.activity.product.NewbornZoneActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.entity.GroupProductInfo
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.util.showImage
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.view.button.AnimShopButton

/**
 * @param handleAddMap 需要加入购物车的map
 */
class ShopCartAdapter(
    data: List<MultiItemEntity>? = null,
    val handleAddMap: HashMap<String, Boolean> = HashMap()
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * View type values passed to addItemType. An entity's itemType must equal one of them to get
     * item_shop_cart_product or item_shop_cart_group.
     */
    companion object {
        const val normal = 0
        const val group = 1
    }

    /**
     * Invoked after a checker tap has toggled the map entry and the checker view, so a listener
     * reads the updated check state.
     */
    var productCheckAction: (() -> Unit)? = null

    init {
        addItemType(normal, R.layout.item_shop_cart_product)
        addItemType(group, R.layout.item_shop_cart_group)
        setOnItemClickListener { _, _, position ->
            getItem(position)?.run {
                // Group rows ignore row taps, and only CartProductInfo rows open the detail
                // screen.
                if (this.itemType == group) {
                    //分组
                } else if (this is CartProductInfo) {
                    ProductDetailActivity.start(mContext, this.productId)
                }
            }
        }
        setOnItemChildClickListener { _, view, position ->
            getItem(position)?.run {
                if (this is CartProductInfo) {
                    if (view.id == R.id.checkerImage) {
                        //选中
                        checkProduct(this)
                        // The view is flipped directly instead of rebinding the row. It matches
                        // the map because convert set its activated state from handleAddMap before
                        // the toggle.
                        view.isActivated = !view.isActivated
                        productCheckAction?.invoke()
                    }
                } else if (this is GroupProductInfo) {
                    when (view.id) {
                        R.id.nextBtn -> {
                            // A groupType that matches none of these branches does nothing.
                            when (groupType) {
                                Constants.ProductType.vip -> {
                                    //导航到vip专区
                                    ActivityMessenger.startActivity(mContext, VipZoneActivity::class.java)
                                }
                                Constants.ProductType.discount -> {
                                    //导航到满减专区
                                    ActivityMessenger.startActivity(mContext, MjDiscountActivity::class.java)
                                }
                                Constants.ProductType.newUser -> {
                                    //导航到新生儿
                                    ActivityMessenger.startActivity(mContext, NewbornZoneActivity::class.java)
                                }
                                Constants.ProductType.newProduct -> {
                                    //导航到新商品
                                    ActivityMessenger.startActivity(mContext, NewProductActivity::class.java)

                                }
                                Constants.ProductType.bargain -> {
                                    //导航到砍价搜药
                                    ActivityMessenger.startActivity(mContext, BargainingActivity::class.java)
                                }
                                Constants.ProductType.limitDiscount -> {
                                    //导航到限时折扣
                                    ActivityMessenger.startActivity(mContext, LimitDiscountActivity::class.java)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An id with no entry counts as unchecked, since only an explicit true passes.
     */
    fun isChecked(data: CartProductInfo) = handleAddMap[data.id] == true

    fun removeHandle(id: String?) {
        // Null or empty ids are ignored.
        if (id.isNullOrEmpty()) {
            return
        }
        handleAddMap.remove(id)
    }

    /**
     * When forceStatus is given it is stored as is. Without it, a new id becomes true and an
     * existing one flips. For example, absent becomes true, then false, then true again, while
     * checkProduct(p, false) stores false whatever was there.
     */
    fun checkProduct(product: CartProductInfo, forceStatus: Boolean? = null) {
        handleAddMap
            .run {
                put(product.id, forceStatus ?: if (containsKey(product.id)) {
                    !handleAddMap[product.id]!!
                } else true)
            }
    }

    override fun convert(helper: BaseViewHolder, info: MultiItemEntity) {
        if (info.itemType == group) {
            //分组
            val item = info as? GroupProductInfo
            // Registering the child view routes its taps to the setOnItemChildClickListener
            // handler above.
            helper.addOnClickListener(R.id.nextBtn)
                .setText(R.id.typeView, Constants.ProductType.getTitle(item?.groupType))
                .setText(R.id.typeDescText, Constants.ProductType.getDesc(item?.groupType))
            val productRecyclerView = helper.getView<RecyclerView>(R.id.productRecyclerView)
            productRecyclerView.layoutManager = LinearLayoutManager(mContext)
            // A new nested adapter and layout manager are made on every bind of a group row, and
            // the shared handleAddMap keeps check states across these. productCheckAction is
            // copied at bind time, so a callback set later on the outer adapter reaches only
            // groups bound after that.
            productRecyclerView.adapter = ShopCartAdapter(item?.products, handleAddMap).apply {
                productCheckAction = this@ShopCartAdapter.productCheckAction
            }
        } else {
            // A normal-type entity that is not a CartProductInfo binds nothing.
            val item = info as? CartProductInfo
            item?.run {
                helper.addOnClickListener(R.id.checkerImage)
                    .setActivated(R.id.checkerImage, handleAddMap[id] == true)
                    .showImage(R.id.productImageView, item.image)
                    .setText(R.id.nameTxt, Common.parseEmpty(item.name))
                    .setText(R.id.priceTxt, Common.parseEmpty(item.price))
                    .setText(
                        R.id.normalPriceTxt,
                        String.format("\uffe5%s", Common.parseEmpty(item.marketPrice))
                    )
                    .setGone(
                        R.id.fooderTagIcon,
                        item.businessType == Constants.BusinessType.PURCHASE
                    )
                    .setText(R.id.specTxt, Common.parseEmpty(item.subName))

                val animShopButton = helper.getView<AnimShopButton>(R.id.cartBtn)
                // Passes true as the third argument, which the search product list does not.
                ShopCartManager.getInstance().convertView(animShopButton, item, true)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = getItem(holder.adapterPosition - headerLayoutCount)
        // The as? cast yields null for group rows, so those rows pass a null item to the manager.
        ShopCartManager.getInstance().bindView(item as? CartProductInfo, holder.getView(R.id.cartBtn))
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val item = getItem(holder.adapterPosition - headerLayoutCount)
        ShopCartManager.getInstance().unBindView(item as? CartProductInfo,  holder.getView(R.id.cartBtn))
    }
}
