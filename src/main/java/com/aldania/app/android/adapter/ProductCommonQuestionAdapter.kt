/*
 * Lists a product's common questions by title; tapping a row opens a QuestionInfoDialog through
 * XPopup with that question's title and content.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.aldania.app.android.R
import com.aldania.app.android.dialog.QuestionInfoDialog
import com.aldania.app.android.entity.ProductQuestionInfo
import com.aldania.app.android.util.Common.parseEmpty

class ProductCommonQuestionAdapter :
    BaseQuickAdapter<ProductQuestionInfo, BaseViewHolder>(R.layout.item_product_common_question) {

    init {
        setOnItemClickListener { _, _, position ->
            val item = this.getItem(position)
            // getItem may give null for the position, and nothing opens then.
            item ?: return@setOnItemClickListener
            // isDestroyOnDismiss(true) destroys the dialog when it is dismissed, so each tap
            // builds a new one.
            XPopup.Builder(mContext).isDestroyOnDismiss(true)
                .asCustom(
                    QuestionInfoDialog(mContext).apply {
                        title = item.title.parseEmpty()
                        content = item.content
                    }
                ).show()
        }
    }

    override fun convert(helper: BaseViewHolder, item: ProductQuestionInfo) {
        helper.setText(R.id.titleTxt, item.title.parseEmpty())
    }
}
