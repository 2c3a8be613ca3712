package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.util.showImage

class ProductCommentImageAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_product_comment_image) {

    init {
        // Taps on a row are taken with no further action.
        setOnItemClickListener { _, _, _ -> }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.showImage(
            R.id.imageView,
            "https://img0.baidu.com/it/u=509115914,1050232329&fm=253&app=138&size=w931&n=0&f=JPEG&fmt=auto?sec=1713718800&t=9ce732eecc56edb34e2127e7a8d7cea3"
        )
    }
}
