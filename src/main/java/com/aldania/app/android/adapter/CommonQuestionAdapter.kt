/*
 * Shows question categories that expand to list their questions. A click on titleTxt flips
 * isExpand on the item and rebinds that row. convert then shows childLayout and rebuilds one
 * TextView per entry in manageVoList. Tapping a question opens a QuestionInfoDialog with its
 * content. Because the expanded state lives on the data items, it survives scrolling and holder
 * reuse.
 */
package com.aldania.app.android.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.aldania.app.android.R
import com.aldania.app.android.dialog.QuestionInfoDialog
import com.aldania.app.android.entity.CommonQuestionDto
import com.aldania.app.android.entity.ManageVoListItem
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.setActivated
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.layout.dp
import com.aldania.app.android.view.layout.match_parent
import com.aldania.app.android.view.layout.wrap_content

/**
 * 常见问题
 */
class CommonQuestionAdapter : BaseQuickAdapter<CommonQuestionDto, BaseViewHolder>(R.layout.item_common_question) {

    init {
        setOnItemChildClickListener { _, _, i ->
            val d = getItem(i) ?: return@setOnItemChildClickListener
            d.isExpand = !d.isExpand//取反
            // Rebinding only this row runs convert again, which redraws its title state and its
            // question rows.
            notifyItemChanged(i)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CommonQuestionDto) {

        val childLayout = helper.getView<LinearLayout>(R.id.childLayout)

        helper.addOnClickListener(R.id.titleTxt)
            .setActivated(R.id.titleTxt, item.isExpand)
            .setText(R.id.titleTxt, item.categoryName.parseEmpty())

        //管理子行（问题）
        childLayout.isVisible = item.isExpand

        if (item.isExpand) {//填充子行
            val list: List<ManageVoListItem>? = item.manageVoList
            // Clearing first matters because holders are reused and each expanded bind adds the
            // rows again. A collapsed row keeps its old children, hidden, until its next expand.
            childLayout.removeAllViews()
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    val txt = TextView(childLayout.context)
                    //宽度撑满，高度自适应（正数按 dp 换算）
                    val width = if (match_parent > 0) match_parent.dp else match_parent
                    // A new TextView has no layoutParams, so the height falls back to 0 here. The
                    // next line sets the real height while keeping this width.
                    txt.layoutParams = ViewGroup.MarginLayoutParams(width, txt.layoutParams?.height ?: 0)
                    val height = if (wrap_content > 0) wrap_content.dp else wrap_content
                    txt.layoutParams = ViewGroup.MarginLayoutParams(txt.layoutParams?.width ?: 0, height)
                    // Vertical padding of 8dp is set first, then horizontal padding of 12dp, and
                    // each call keeps the other pair.
                    txt.setPadding(txt.paddingLeft, 8.dp, txt.paddingRight, 8.dp)
                    txt.setPadding(12.dp, txt.paddingTop, 12.dp, txt.paddingBottom)
                    txt.gravity = Gravity.CENTER_VERTICAL
                    txt.text = it.title.parseEmpty()
                    txt.textSize = 14f
                    txt.setTextColor(ContextCompat.getColorStateList(txt.context, R.color.c_999999))
                    //点击更多
                    txt.onClick {
                        // The dialog is destroyed on dismiss, and each tap builds a new one
                        // holding that question's content.
                        XPopup.Builder(mContext).isDestroyOnDismiss(true)
                            .asCustom(QuestionInfoDialog(mContext).apply {
                                this.content = it.content.parseEmpty()
                            })
                            .show()
                    }
                    childLayout.addView(txt)
                }
            }
        }
    }
}
