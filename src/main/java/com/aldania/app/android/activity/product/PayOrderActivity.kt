/*
 * This is the payment screen for one order. start() passes a PayOrderDto under "info", and
 * setupArguments reads it back. initView then shows the amount and starts the countdown. If no DTO
 * arrived, initView closes the screen at once. The pay button sends the chosen pay method to a
 * lazily built PayManager. PayManager reports back through the IPayCallback methods, and success()
 * broadcasts RefreshOrderEvent and closes the screen.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.xgr.easypay.callback.IPayCallback
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.manager.PayManager
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.count.CountdownView
import com.aldania.app.android.view.onClick
import org.greenrobot.eventbus.EventBus

class PayOrderActivity: BaseActivity(), IPayCallback {

    override fun cancel() {

    }

    override fun failed(errorCode: Int, msg: String?) {

    }

    /**
     * Subscribers to RefreshOrderEvent are told about the paid order before this screen closes.
     */
    override fun success() {
        EventBus.getDefault().post(RefreshOrderEvent())
        finish()
    }

    companion object {
        /**
         * The "info" key must match the one read in setupArguments, or the screen finishes
         * immediately.
         */
        fun  start(context: Context, info: PayOrderDto) {
            var intent = Intent(context, PayOrderActivity::class.java)
            intent.putExtra("info", info)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int =R.layout.activity_pay_order

    private val okBtn:SuperButton by lazy {
        findViewById<SuperButton>(R.id.okBtn)
    }

    private val payWayGroup:RadioGroup by lazy {
        findViewById<RadioGroup>(R.id.payWayGroup)
    }

    private val countdownView:CountdownView by lazy {
        findViewById<CountdownView>(R.id.countdownView)
    }

    private val priceTxt:TextView by lazy {
        findViewById<TextView>(R.id.priceTxt)
    }

    //传递的参数 序列化
    private var  payOrderDto:PayOrderDto? =null

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("支付订单")

        // The nullable var is copied to a local val so Kotlin can smart-cast it here and inside
        // the click lambda.
        val payOrderDto=this.payOrderDto
        if(payOrderDto==null){
            finish()
            return
        }

        priceTxt.setText(Common.parseEmpty(payOrderDto.payAmount))
        countdownView.start(payOrderDto.countDown)

        //支付
        okBtn.onClick{
            //支付方式
            var payType= payWayGroup.checkedRadioButtonId

            // RadioGroup reports -1 when no button is checked.
            if(payType==-1){
                Toaster.show("请选择支付方式")
                return@onClick
            }

            // The flag is true only when the weixinpay button is checked. Any other checked button
            // passes false.
            payManager.pay(payType==R.id.weixinpay,payOrderDto)

        }



    }

    override fun setupArguments(args: Bundle?) { // 从 Intent 中获取
        // as? yields null when the extra is missing or is not a PayOrderDto.
        payOrderDto=args?.getSerializable("info") as? PayOrderDto
    }


    private val payManager:PayManager by lazy {
        // The manager is built on the first pay click and registers this activity for its result
        // callbacks.
        PayManager(this).setIPayCallback(this)
    }


}
