/*
 * Shows the steps of a refund as a timeline, one KeyValueData per row. A row whose value2 is
 * filled shows its description underlined and opens a dialog when clicked. That dialog shows
 * value2 and offers to reapply, which starts ApplyAfterSaleActivity with the orderId passed in.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ApplyAfterSaleActivity
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.KeyValueData
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.setActivated

class RefundInfoAdapter(val orderId: String?) : BaseQuickAdapter<KeyValueData, BaseViewHolder>(R.layout.item_refund_info) {

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // Rows with an empty value2 ignore clicks, which matches the rows that convert leaves
            // without an underline.
            if (item.value2.isNullOrEmpty().not()) {
                MessageInfoDialog.Builder(mContext)
                    .content(item.value2.toString())
                    .okText("确认")
                    .cancleText("重新申请")
                    .cancleClick { ApplyAfterSaleActivity.start(mContext, orderId) }
                    .build()
                    .show()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: KeyValueData) {
        // The connector lines depend on whether this row is the first and whether it is the last
        // in data; the dot is activated for rows whose isNormal is false.
        helper.setGone(R.id.topLine, helper.adapterPosition != 0)
            .setGone(R.id.bottomLine, helper.adapterPosition != data.size - 1)
            .setText(R.id.titleTxt, item.key)
            .setText(R.id.timeTxt, item.time)
            .setText(
                R.id.descTxt,
                if (item.value2.isNullOrEmpty()) item.value else ComplexSpannableStringUtils.getBuilder(item.value.toString())
                    .setUnderline()
                    .create()
            )
            .setActivated(R.id.dotView, item.isNormal.not())
    }
}
