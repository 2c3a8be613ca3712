/*
 * Shows CouponDto entries in one of two modes chosen by exchangeType: the user's own coupons when
 * it equals my_coupon, or coupons bought with points for any other value. The child click listener
 * set in init handles both row buttons. The usage button opens a notes dialog. The action button
 * either opens MainActivity for an unused own coupon or, after the user confirms, posts an
 * exchange request and broadcasts ExchangeCouponEvent on success. convert derives the button
 * label, colour, enabled state and background from exchangeType together with queryFlag or
 * receiveFlag.
 */
package com.aldania.app.android.adapter

import android.graphics.Color
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.ExchangeCouponEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.setActivated
import org.greenrobot.eventbus.EventBus

/**
 * 我的优惠券 or 积分换优惠券
 */
class MyGradeExchangeAdapter(private val exchangeType: Int) : BaseQuickAdapter<CouponDto, BaseViewHolder>(R.layout.item_my_grade_exchange) {

    private var onItemClickListener2: OnItemClickListener? = null

    init {
        onItemChildClickListener = OnItemChildClickListener { _, view, position ->
            getItem(position)?.let {
                when (view.id) {
                    R.id.useIntroBtn -> MessageInfoDialog.Builder(mContext)
                        .title("使用说明")
                        .content(Common.parseEmpty(it.remark))
                        .okText("我知道了")
                        .build()
                        .show()
                    // In my_coupon mode the button is always enabled, but only the not_use status
                    // does anything here (it opens MainActivity with 0); used and expired coupons
                    // do nothing.
                    R.id.exhcangeBtn -> {
                        if (exchangeType == my_coupon) {
                            when (it.queryFlag) {
                                Constants.CouponStatus.not_use -> {
                                    MainActivity.start(mContext, 0)
                                }
                            }
                        } else {
                            // The dialog shows the points cost, then the price and title on the
                            // next line. For example, integral 100 and couponPrice 5 give 消耗100积分,
                            // then ￥5 followed by the title.
                            MessageInfoDialog.Builder(mContext)
                                .content(String.format("消耗%s积分\n兑换￥%s%s", Common.parseEmpty(it.integral), Common.parseEmpty(it.couponPrice), Common.parseEmpty(it.title)))
                                .okText("确定兑换")
                                .okClick {

                                    // The request sends only couponId and is tagged with the
                                    // context. Its callback gets the context as a BaseActivity, or
                                    // null when the context is not one.
                                    OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/coupon/storeCouponUser/add")
                                        .paramEx(mapOf("couponId" to it.id))
                                        .tag(mContext)
                                        .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = mContext as? BaseActivity) {

                                            override fun onCallSuccess(response: LzyResponse<Any>) {
                                                Toaster.show("兑换成功")
                                                // Other screens learn of the exchange only through
                                                // this event, because the adapter neither changes
                                                // receiveFlag nor refreshes any row.
                                                EventBus.getDefault().post(ExchangeCouponEvent())    //发送兑换成功事件
                                            }
                                        })
                                }
                                .build()
                                .show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the listener as the adapter's item click listener and also keeps the same reference in
     * onItemClickListener2.
     */
    fun setOnItemClickListenerFix(listener: OnItemClickListener) {
        onItemClickListener2 = listener
        onItemClickListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: CouponDto) {
        // Registering both buttons here sends their taps to the child click listener from init.
        // setGone with true leaves gradeTxt visible, so the points text appears only for
        // exchange_point and is hidden for exchange_coupon and my_coupon.
        helper
            .addOnClickListener(R.id.exhcangeBtn, R.id.useIntroBtn)
            .setText(R.id.couponPriceTxt, Common.parseEmpty(item.couponPrice))
            .setText(R.id.nameTxt, Common.parseEmpty(item.title))
            .setText(R.id.validTxt, String.format("%s到期", Common.parseEmpty(item.couponEndTime)))
            .setText(R.id.gradeTxt, String.format("%s积分", Common.parseEmpty(item.integral)))
            .setGone(R.id.gradeTxt, exchangeType == exchange_point) //积分兑换显示，其他不显示

        // In my_coupon mode the label follows queryFlag: used, expired, or any other status offers
        // use. In the other modes it follows receiveFlag, where 1 means the coupon was already
        // received.
        helper.getView<SuperButton>(R.id.exhcangeBtn)
            .setText(if (exchangeType == my_coupon) {
                when (item.queryFlag) {
                    Constants.CouponStatus.used -> "已使用"
                    Constants.CouponStatus.expired -> "已失效"
                    else -> "立即使用"
                }
            } else {
                if (item.receiveFlag == 1) "已领取" else "立即兑换"
            })

        if (exchangeType == my_coupon) {
            // Own coupons that are not unused get the activated background. In the other modes
            // this state is never set.
            helper.setActivated(R.id.couponBgView, item.queryFlag != Constants.CouponStatus.not_use)
        }

        helper.getView<SuperButton>(R.id.exhcangeBtn).apply {
            // In the exchange modes, receiveFlag 1 gives a translucent black fill and a disabled
            // button, and 0 gives white and enabled. Any other value gives white but disabled,
            // with the label 立即兑换. setUseShape runs after the colour is set so the shape is
            // rebuilt with that colour.
            setShapeSolidColor(if (exchangeType != my_coupon && item.receiveFlag == 1) Color.parseColor("#33000000") else Color.WHITE)
            setUseShape()
            isEnabled = exchangeType == my_coupon || item.receiveFlag == 0
        }
    }

    /**
     * These are the values for exchangeType. Only my_coupon and exchange_point are compared in
     * this class, so exchange_coupon behaves as the points-exchange mode without the points text.
     */
    companion object {
        /**
         * 优惠券
         */
        val exchange_coupon = 0

        /**
         * 积分兑换
         */
        val exchange_point = 1

        /**
         * 我的优惠券
         */
        val my_coupon = 3
    }
}
