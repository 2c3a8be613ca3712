/*
 * Shows product images from URL strings and opens the whole list in a gallery, starting at the
 * tapped image.
 */
package com.aldania.app.android.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.yanzhenjie.album.Album
import android.widget.ImageView

class ProductImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_product_image) {
    init {
        setOnItemClickListener { _, _, position ->
            val list: ArrayList<String>
            // The gallery's checkedList takes an ArrayList, so the data is passed as is when it
            // already is one and copied otherwise.
            if (data is ArrayList) {
                list = data as ArrayList<String>
            } else {
                list = arrayListOf()
                list.addAll(data)
            }
            Album.gallery(mContext)
                .checkedList(
                    list
                )
                .currentPosition(position)
                .checkable(false)
                .start()
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        // Images load at full size with RGB_565, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888: a 1080×4000 image takes about 8.6 MB rather than 17.3 MB.
        Glide.with(mContext)
            .load(item)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(
                        Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL
                    )
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565)
            )
            .into(helper.getView<ImageView>(R.id.productImageView))
    }
}
