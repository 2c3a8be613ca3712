/*
 * Shows the picked feedback media plus an add tile, choosing the layout for each item by
 * isAddImageType.
 */
package com.aldania.app.android.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.MediaInfo

class FeedbackImageAdapter(data: List<MediaInfo>) : BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.item_feedback_image, data) {
    override fun convert(helper: BaseViewHolder, item: MediaInfo) {
        //添加
        if (item.isAddImageType) {
            // Each branch sets all three views because holders are reused between add and image
            // items. setVisible(false) leaves a view invisible but still taking up space.
            helper.setVisible(R.id.contentImageLayout, false)
            helper.setVisible(R.id.deleteBtn, false)
            helper.setVisible(R.id.addImageBtn, true)
            helper.addOnClickListener(R.id.addImageBtn)
        } else {
            helper.setVisible(R.id.contentImageLayout, true)
            helper.setVisible(R.id.deleteBtn, true)
            helper.setVisible(R.id.addImageBtn, false)
            //内容图片
            val image = helper.getView<ImageView>(R.id.contentImage)
            // Glide loads mediaPath into contentImage. The add and delete clicks come back through
            // the adapter's child-click callback.
            Glide.with(image).load(item.mediaPath).into(image)
            //删除
            helper.addOnClickListener(R.id.deleteBtn)
        }
    }
}
