/*
 * Supplies the home banner pager with one image page per BannerDto, each loading its bannerPic
 * into the page's ImageView.
 */
package com.aldania.app.android.adapter

import android.widget.ImageView
import com.aldania.app.android.R
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.util.showImage
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class HomeBannerAdapter : BaseBannerAdapter<BannerDto>() {

    override fun bindData(
        holder: BaseViewHolder<BannerDto>,
        data: BannerDto,
        position: Int,
        pageSize: Int
    ) {
        val image = holder.findViewById<ImageView>(R.id.banner_image)
        image.showImage(data.bannerPic)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_home_banner_image
    }

    override fun getViewType(position: Int): Int {
        // Returning the position gives every page its own view type, so a page's view holder is
        // never reused for a different position.
        return position
    }
}
