/*
 * Fills one product comment row: the avatar with a default icon, the nickname, rating, time and
 * text, a wrap of tag chips and a row of images. The tag chips are TextViews built in code, one
 * for each label, and added to a FlexboxLayout so they wrap onto new lines as needed. Because
 * holders are reused, the tag layout is cleared before each fill.
 */
package com.aldania.app.android.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.aldania.app.android.R
import com.aldania.app.android.entity.ProductCommentDto
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.appendImages
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.layout.dp
import com.aldania.app.android.view.layout.wrap_content
import per.wsj.library.AndRatingBar

class ProductCommentViewHolder(view: View) : BaseViewHolder(view) {
    fun convert(item: ProductCommentDto) {
        //用户头像
        showImage(R.id.userImageView, item.userAvatarUrl, R.mipmap.ic_user_default_icon)
        //用户昵称
        setText(R.id.nameTxt, item.userNickName.parseEmpty())
        //设置评分
        getView<AndRatingBar>(R.id.ratingBar).setProgress(item.score)
        //评论时间
        setText(R.id.timeTxt, item.createTime.parseEmpty())
        //评论内容
        setText(R.id.contentTxt, item.content.parseEmpty())
        // The content view's visibility is set from whether the content is non-empty.
        setGone(R.id.contentTxt, !item.content.isNullOrEmpty())
        //评论标签
        getView<FlexboxLayout>(R.id.tagLayout).apply {
            // Without this, a recycled row would keep the chips of the comment it showed before
            // and add the new ones after them.
            removeAllViews()
            val tagsList = item.label
            // A null or empty label list leaves the tag layout empty after the clear above.
            if (!tagsList.isNullOrEmpty()) {
                tagsList.forEach {
                    val view = TextView(context).apply {
                        //正数按dp换算，负数为MATCH_PARENT/WRAP_CONTENT原值
                        val tagWidth = if (wrap_content > 0) wrap_content.dp else wrap_content
                        layoutParams = ViewGroup.MarginLayoutParams(tagWidth, layoutParams?.height ?: 0)
                        // The first params fix the width; these keep that width and set the height
                        // to 18dp.
                        layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, 18.dp)
                        setPadding(8.dp, paddingTop, 8.dp, paddingBottom)
                        setBackgroundResource(R.drawable.shape_f4f4f4_4)
                        gravity = Gravity.CENTER
                        text = it
                        textSize = 10f
                        setTextColor(
                            ContextCompat.getColorStateList(
                                context,
                                R.color.c_999999
                            )
                        )
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            // Each chip gets 3dp on all four sides, so neighbouring chips sit 6dp
                            // apart.
                            val margin = 3.dp
                            MarginLayoutParamsCompat.setMarginStart(this, margin)
                            MarginLayoutParamsCompat.setMarginEnd(this, margin)
                            topMargin = margin
                            bottomMargin = margin
                        }
                    }
                    addView(view)
                }
            }
        }
        //评论图片
        getView<LinearLayout>(R.id.imageLayout).appendImages(
            item.imgUrls,
            item.productId
        )
    }
}
