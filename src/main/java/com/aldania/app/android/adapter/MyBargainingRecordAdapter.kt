/*
 * Shows the user's bargaining records, styling each row by its status (doing, finished or unvalid)
 * and routing taps the same way. A tap on the whole row opens the detail screen, while the invite
 * button shares, buys or opens details. Each row's countdown runs only while the row is attached:
 * attach starts it from the item's countDown and detach stops it. Each holder finds its item
 * through adapterPosition, so it must be bound to a live position.
 */
package com.aldania.app.android.adapter

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.product.SubmitOrderActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.ShareDialog
import com.aldania.app.android.entity.BargainingRecordInfo
import com.aldania.app.android.entity.SubmitOrderIntent
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.avatar.AvatarView
import com.aldania.app.android.view.count.CountdownView
import android.widget.TextView

class MyBargainingRecordAdapter : BaseQuickAdapter<BargainingRecordInfo, MyBargainingRecordAdapter.RecordViewHolder>(R.layout.item_my_bargaining_record) {

    /**
     * Read only when a row attaches, so setting it later affects only rows attached after that.
     */
    var mOnCountdownEndListener: CountdownView.OnCountdownEndListener? = null

    init {
        setOnItemClickListener { adapter, view, position ->
            val info = getItem(position) ?: return@setOnItemClickListener
            BargainingDetailActivity.start(mContext, info.id)
        }

        // Only inviteBtn is registered as a child click, so this runs just for that button; a
        // status other than the three handled does nothing.
        setOnItemChildClickListener { _, _, position ->
            val info = getItem(position) ?: return@setOnItemChildClickListener
            when (info.status) {
                Constants.BargainingStatus.doing -> {
                    XPopup.Builder(mContext)
                        .isDestroyOnDismiss(true)
                        .asCustom(ShareDialog(mContext).apply {
                            shareBargin = info
                        })
                        .show()
                }
                Constants.BargainingStatus.finished -> {
                    SubmitOrderActivity.start(mContext, SubmitOrderIntent().setBargainingId(info.id))
                }
                Constants.BargainingStatus.unvalid -> {
                    BargainingDetailActivity.start(mContext, info.id)
                }
            }
        }
    }

    override fun convert(helper: RecordViewHolder, info: BargainingRecordInfo) {
        helper.showImage(R.id.productImageView, info.productSkuImage)
            .setText(R.id.nameTxt, Common.parseEmpty(info.productSkuName))
            .setText(R.id.priceTxt, Common.parseEmpty(info.productSkuPrice, "0"))
            .setText(R.id.normalPriceTxt, String.format("￥%s", Common.parseEmpty(info.productSkuMarketPrice, "0")))
            .setText(R.id.joinCountTxt, String.format("已参与%d人", info.currNum))
            .addOnClickListener(R.id.inviteBtn)

        // The button is reused across states, so each branch sets its text, fill, stroke width and
        // text colour together. Leaving one out would carry styling over from a recycled row.
        val inviteBtn = helper.getView<SuperButton>(R.id.inviteBtn)

        when (info.status) {
            Constants.BargainingStatus.doing -> {
                // setGone(id, true) shows a view and false hides it. Here the progress group and
                // the button show, and the status label is hidden.
                helper.setGone(R.id.doingGroup, true)
                    .setGone(R.id.inviteBtn, true)
                    .setGone(R.id.statusTxt, false)
                inviteBtn.setText("邀请好友砍价")

                inviteBtn.setShapeStrokeWidth(0)
                inviteBtn.setShapeSolidColor(ContextCompat.getColor(mContext, R.color.c_fd3f3f))
                inviteBtn.setTextColor(ContextCompat.getColorStateList(inviteBtn.context, R.color.white))
                inviteBtn.setUseShape()
            }
            Constants.BargainingStatus.finished -> {
                // A buyFlag of 1 marks the record as bought: the button is hidden and the label
                // reads 已购买 in its activated state. Any other value shows 待购买 with a 去购买 button.
                val hasBuy = info.buyFlag == 1
                helper.setGone(R.id.doingGroup, false)
                    .setGone(R.id.inviteBtn, hasBuy.not())
                    .setGone(R.id.statusTxt, true)
                val statusTxt = helper.getView<TextView>(R.id.statusTxt)
                if (hasBuy) {
                    statusTxt.isActivated = true
                    statusTxt.text = "已购买"
                } else {
                    statusTxt.isActivated = false
                    statusTxt.text = "待购买"
                    inviteBtn.setText("去购买")
                    inviteBtn.setShapeStrokeWidth(0)
                    inviteBtn.setShapeSolidColor(ContextCompat.getColor(mContext, R.color.c_fd3f3f))
                    inviteBtn.setTextColor(ContextCompat.getColorStateList(inviteBtn.context, R.color.white))
                    inviteBtn.setUseShape()
                }
            }
            // Expired records keep the button visible, but as a grey outlined 已失效 label. Tapping
            // it still opens the detail screen through the child click handler.
            Constants.BargainingStatus.unvalid -> {
                helper.setGone(R.id.doingGroup, false)
                    .setGone(R.id.inviteBtn, true)
                    .setGone(R.id.statusTxt, false)
                inviteBtn.setText("已失效")
                inviteBtn.setShapeSolidColor(ContextCompat.getColor(mContext, R.color.transparent))
                inviteBtn.setShapeStrokeWidth(1)
                inviteBtn.setShapeStrokeColor(Color.parseColor("#DDDDDD"))
                inviteBtn.setTextColor(ContextCompat.getColorStateList(inviteBtn.context, R.color.c_999999))
                inviteBtn.setUseShape()
            }
        }
        val userAvatarView = helper.getView<AvatarView>(R.id.userAvatarView)
        // A null or empty record list hides the avatar strip; otherwise the strip gets one
        // userAvatar per entry, in list order.
        if (info.bargainRecordVos.isNullOrEmpty()) {
            userAvatarView.visibility = View.GONE
        } else {
            userAvatarView.visibility = View.VISIBLE
            userAvatarView.initAvatars(info.bargainRecordVos!!.map {
                it.userAvatar
            })
        }
    }

    /**
     * Starting here and stopping on detach keeps timers running only for rows on screen. A row
     * that attaches again restarts from the item's stored countDown and does not resume.
     */
    override fun onViewAttachedToWindow(holder: RecordViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.refreshTime()
    }

    override fun onViewDetachedFromWindow(holder: RecordViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopCountDown()
    }

    inner class RecordViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Looked up once per holder, so the same countdown view is reused for every item the
         * holder binds.
         */
        private val countDownView = getView<CountdownView>(R.id.count_time_text)

        fun refreshTime() {
            // If adapterPosition maps to no item, getItem gives null and nothing changes.
            val item = getItem(adapterPosition) ?: return
            if (item.status != Constants.BargainingStatus.doing) {
                countDownView.visibility = View.GONE
            } else {
                countDownView.setOnCountdownEndListener(mOnCountdownEndListener)
                countDownView.visibility = View.VISIBLE
                refreshTime(item.countDown)
            }
        }

        /**
         * A positive value starts the timer with that amount; zero or a negative value stops it
         * and shows all zeros instead of counting.
         */
        private fun refreshTime(leftTime: Long) {
            if (leftTime > 0) {
                countDownView.start(leftTime)
            } else {
                countDownView.stop()
                countDownView.allShowZero()
            }
        }

        /**
         * Only doing rows ever start a timer, so other rows are skipped.
         */
        fun stopCountDown() {
            val item = getItem(adapterPosition) ?: return
            if (item.status != Constants.BargainingStatus.doing) {
                return
            }
            countDownView.stop()
        }
    }
}
