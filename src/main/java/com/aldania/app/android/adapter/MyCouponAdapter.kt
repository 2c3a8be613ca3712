/*
 * Lists CouponDto entries as rows the user can select, with at most one chosen at a time, and
 * gives each row a button that shows the coupon's usage notes. choosePosition holds the chosen
 * index, or -1 when none is chosen. The item click listener updates it and refreshes the affected
 * rows with a payload, so only the checker image is redrawn. Callers can preset the choice with
 * setChoosePosition and read it back with getChooseCoupon.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated

class MyCouponAdapter : BaseQuickAdapter<CouponDto, BaseViewHolder>(R.layout.item_my_coupon) {

    private var choosePosition = -1

    init {
        // Tapping the chosen row clears the choice, and tapping another row moves it. For example,
        // with row 2 chosen, tapping row 5 refreshes rows 2 and 5, and tapping row 5 again sets -1
        // and refreshes only row 5.
        onItemClickListener = OnItemClickListener { adapter, view, position ->
            if (choosePosition == position) {
                val old = choosePosition
                choosePosition = -1
                // The non-empty payload 0 makes the adapter call convertPayloads instead of
                // convert, so the texts and the button listener are not rebound.
                this@MyCouponAdapter.notifyItemChanged(old, 0)
                return@OnItemClickListener
            }
            val old = choosePosition
            choosePosition = position
            if (old != -1) {
                this@MyCouponAdapter.notifyItemChanged(old, 0) //取消旧选中
            }
            this@MyCouponAdapter.notifyItemChanged(choosePosition, 0)    //选中当前
        }

        // Fires for useIntroBtn, which convert registers, and shows the coupon's remark in a
        // dialog.
        onItemChildClickListener = OnItemChildClickListener { adapter, view, position ->
            getItem(position)?.let {
                MessageInfoDialog.Builder(this@MyCouponAdapter.mContext)
                    .title("使用说明")
                    .content(Common.parseEmpty(it.remark))
                    .okText("我知道了")
                    .build()
                    .show()
            }
        }
    }

    /**
     * Only stores the index and notifies no rows, so the rows show the new choice when they are
     * next bound.
     */
    fun setChoosePosition(position: Int) {
        choosePosition = position
    }

    fun getChooseCoupon(): CouponDto? {
        if (choosePosition == -1) return null
        return getItem(choosePosition)
    }

    override fun convert(helper: BaseViewHolder, item: CouponDto) {
        helper
            .addOnClickListener(R.id.useIntroBtn)
            .setText(R.id.couponPriceTxt, Common.parseEmpty(item.couponPrice))
            .setText(R.id.nameTxt, Common.parseEmpty(item.title))
            .setText(R.id.validTxt, String.format("%s到期", Common.parseEmpty(item.couponEndTime)))

        loadChoose(helper)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: CouponDto, payloads: MutableList<Any>) {
        loadChoose(helper)
    }

    private fun loadChoose(helper: BaseViewHolder) {
        // Compares the holder's adapter position with choosePosition on every bind, which keeps
        // the checker's activated state in step with the current choice as rows are recycled.
        helper.setActivated(R.id.checkerImage, helper.adapterPosition == choosePosition)
    }
}
