/*
 * Shows recipe steps, each item being an image source string that is loaded into pdtImage under a
 * numbered heading.
 */
package com.aldania.app.android.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R

/**
 * 制作步骤
 */
class FoodStepAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_food_step) {
    override fun convert(helper: BaseViewHolder, item: String) {
        // The number comes from the holder's position, so position 0 shows 步骤1.
        val index = helper.adapterPosition + 1
        helper.setText(R.id.stepTxt, "步骤%d".format(index))

        // Images load at their original size with every disk cache kept and at high priority.
        // PREFER_RGB_565 asks for 2 bytes per pixel instead of 4 when the image has no alpha.
        // These options are rebuilt on every bind.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .priority(Priority.HIGH)
            .format(DecodeFormat.PREFER_RGB_565)

        Glide.with(mContext)
            .load(item)
            .apply(options)
            .into(helper.getView<ImageView>(R.id.pdtImage))
    }
}
