/*
 * Renders the home product feed as a mixed list in which each ProductInfo is either a product row
 * or a banner row, chosen by its itemType. Banner rows build a looping BannerViewPager over the
 * item's productList, and HomeProductBannerAdapter draws the pages. Product rows fill image, text
 * and tags, plus a cart button whose state ShopCartManager drives. Cart observers are bound when a
 * row's view attaches and unbound when it detaches, so the two callbacks must stay paired.
 */
package com.aldania.app.android.adapter

import android.graphics.Color
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.appendProductTag
import com.aldania.app.android.util.formatHtmlAndGone
import com.aldania.app.android.util.showImage
import com.aldania.app.android.util.dp2px
import com.aldania.app.android.view.button.AnimShopButton
import com.zhpan.bannerview.BannerViewPager

/**
 * 首页产品列表
 */
class HomeProductAdapter(
    private val lifecycle: Lifecycle,
    private val isEdgePadding: Boolean = false
) :
    BaseMultiItemQuickAdapter<ProductInfo, BaseViewHolder>(null) {

    /**
     * Item type values matched against ProductInfo.itemType; init maps each one to its row layout.
     */
    companion object {
        const val product = 0
        const val banner = 1
    }

    init {
        addItemType(banner, R.layout.item_home_banner)
        addItemType(product, R.layout.item_home_product)

        setOnItemClickListener { _, _, position ->
            val dto = getItem(position) ?: return@setOnItemClickListener
            // Banner rows are skipped here because each banner page sets its own click listener in
            // HomeProductBannerAdapter.
            if (dto.itemType != product) return@setOnItemClickListener
            ProductDetailActivity.start(mContext, dto.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        if (item.itemType == banner) {
            val bannerView: BannerViewPager<ProductInfo> = helper.getView(R.id.bannerViewPager)
            (bannerView.findViewById<ViewPager2>(R.id.vp_main).getChildAt(0) as? RecyclerView)?.isNestedScrollingEnabled = false
            // Registering the lifecycle ties the banner to the host lifecycle; pages change every
            // 3000 ms with a 600 ms scroll, and looping stops while the banner is detached from
            // the window.
            bannerView
                .setScrollDuration(600)
                .registerLifecycleObserver(lifecycle)
                .setIndicatorStyle(0)
                .setIndicatorSlideMode(2)
                .disallowParentInterceptDownEvent(true)
                .stopLoopWhenDetachedFromWindow(true)
                .setInterval(3000)
                .setIndicatorGravity(4)
                .setIndicatorSliderRadius(3f.dp2px)
                .setIndicatorHeight(6f.dp2px)
                .setIndicatorSliderWidth(6f.dp2px)
                .setIndicatorSliderColor(Color.parseColor("#333333"), Color.parseColor("#FFFFFF"))
                .setAdapter(HomeProductBannerAdapter())
                .create(item.productList)
        } else {
            helper
                .setGone(R.id.vipZoneTagImage, item.productType == Constants.ProductType.vip)
                .showImage(R.id.pdtImage, item.image)
                .setText(R.id.nameTxt, item.name.parseEmpty())
                .setText(R.id.priceTxt, item.price.parseEmpty())
                .formatHtmlAndGone(R.id.descTxt, item.description)
            val tagLayout: ViewGroup = helper.getView(R.id.tagLayout)
            tagLayout.appendProductTag(item.productLables)

            val shopButton: AnimShopButton = helper.getView(R.id.cartBtn)
            ShopCartManager.getInstance().convertView(shopButton, item)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Header views take the first adapter positions, so their count is subtracted to reach the
        // data index: with one header, adapter position 3 is item 2.
        val dto = getItem(holder.adapterPosition - headerLayoutCount)
        //添加购物车观察者
        ShopCartManager.getInstance().bindView(dto, holder.getView(R.id.cartBtn))
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val dto = getItem(holder.adapterPosition - headerLayoutCount)
        //移除购物车观察者
        ShopCartManager.getInstance().unBindView(dto, holder.getView(R.id.cartBtn))

    }

}
