/*
 * Binds one banner page per ProductInfo: the product image is loaded into the page's ImageView,
 * and tapping it opens that product's detail screen.
 */
package com.aldania.app.android.adapter

import android.widget.ImageView
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.util.showImage
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class HomeProductBannerAdapter : BaseBannerAdapter<ProductInfo>() {

    override fun bindData(
        holder: BaseViewHolder<ProductInfo>,
        data: ProductInfo,
        position: Int,
        pageSize: Int
    ) {
        val imageView: ImageView = holder.findViewById(R.id.banner_image)
        imageView.showImage(data.image)
        imageView.setOnClickListener {
            ProductDetailActivity.start(imageView.context, data.id)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_home_banner_image
    }

    /**
     * The view type is just the position; getLayoutId ignores it, so every page still inflates the
     * same image layout.
     */
    override fun getViewType(position: Int): Int {
        return position
    }

}
