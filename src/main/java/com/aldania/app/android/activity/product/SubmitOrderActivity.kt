/*
 * Checkout screen that turns a purchase request from the launch intent into a server-side order,
 * shows its prices, and lets the user set address, remark, coupon and delivery time before paying.
 * setupArguments stores the request, and initView wires the click handlers and then calls
 * fetchPageInfo, which picks one of three order-creation requests (cart, bargain or direct buy).
 * Each success runs loadPageInfo and then loadCouponList, which redraws through loadPageInfo
 * again. payOrderInfo is the shared order state whose id or number every later edit request and
 * the pay call read, and chooseAddress is an observed property whose setter redraws the address
 * card and pushes the change to the server. Payment goes through PayManager, whose success
 * callback closes the screen.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.xgr.easypay.callback.IPayCallback
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.ChooseCouponsActivity
import com.aldania.app.android.activity.my.MyAddressActivity
import com.aldania.app.android.activity.my.MyGradeActivity
import com.aldania.app.android.adapter.OrderProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.ChooseDeliveryTimeDialog
import com.aldania.app.android.dialog.InputOrderRemarkDialog
import com.aldania.app.android.dialog.OrderProductsDialog
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.entity.SubmitOrderIntent
import com.aldania.app.android.manager.PayManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show

import kotlin.properties.Delegates

/**
 * Implements IPayCallback itself, so PayManager reports payment results straight back into
 * success, cancel and failed on this activity.
 */
class SubmitOrderActivity : BaseActivity(), IPayCallback {
    private val layoutId: Int = R.layout.activity_submit_order

    override fun getLayoutId(): Int {
        return layoutId
    }

    companion object {
        /**
         * The request is stored under the "info" key, the same key setupArguments looks up, where
         * it is kept only if it is a SubmitOrderIntent.
         */
        fun start(context: Context, info: SubmitOrderIntent) {
            val intent = Intent(context, SubmitOrderActivity::class.java)
            intent.putExtra("info", info)
            context.startActivity(intent)
        }
    }

    /**
     * Every view here resolves on first access, so none may be touched before the content view is
     * in place, or findViewById would return null into a non-null type.
     */
    private val buyBtn: SuperButton by lazy { findViewById(R.id.buyBtn) }
    private val discountPriceTxt: TextView by lazy { findViewById(R.id.discountPriceTxt) }
    private val priceTxt: TextView by lazy { findViewById(R.id.priceTxt) }
    private val exhcangeBtn: SuperButton by lazy { findViewById(R.id.exhcangeBtn) }
    private val getCoinTxt: TextView by lazy { findViewById(R.id.getCoinTxt) }
    private val payWayGroup: RadioGroup by lazy { findViewById(R.id.payWayGroup) }
    private val remarkLayout: LinearLayout by lazy { findViewById(R.id.remarkLayout) }
    val remarkTxt: TextView by lazy { findViewById(R.id.remarkTxt) }
    private val totalPriceTxt: TextView by lazy { findViewById(R.id.totalPriceTxt) }
    private val couponPriceTxt: TextView by lazy { findViewById(R.id.couponPriceTxt) }
    private val deliverPriceTxt: TextView by lazy { findViewById(R.id.deliverPriceTxt) }
    private val deliveDiscountTxt: SuperButton by lazy { findViewById(R.id.deliveDiscountTxt) }
    private val productPriceTxt: TextView by lazy { findViewById(R.id.productPriceTxt) }
    private val totalPdtTxt: TextView by lazy { findViewById(R.id.totalPdtTxt) }
    private val productRecyclerView: RecyclerView by lazy { findViewById(R.id.productRecyclerView) }
    val deliveTimeTxt: TextView by lazy { findViewById(R.id.deliveTimeTxt) }
    val myAddressView: ConstraintLayout by lazy { findViewById(R.id.myAddressView) }

    private val addressNextBtn: ImageView by lazy { findViewById(R.id.addressNextBtn) }
    val addressTxt: TextView by lazy { findViewById(R.id.addressTxt) }
    val addressPhoneTxt: TextView by lazy { findViewById(R.id.addressPhoneTxt) }
    val addressNameTxt: TextView by lazy { findViewById(R.id.addressNameTxt) }
    private val locationIcon: ImageView by lazy { findViewById(R.id.locationIcon) }

    val chooseAddressBtn: TextView by lazy { findViewById(R.id.chooseAddressBtn) }

    private val productView: View by lazy { findViewById(R.id.productView) }
    private val moreProductView: View by lazy { findViewById(R.id.moreProductView) }
    private val singleProductView: View by lazy { findViewById(R.id.singleProductView) }

    private val productImageView: ImageView by lazy { findViewById(R.id.productImageView) }
    private val nameTxt: TextView by lazy { findViewById(R.id.nameTxt) }
    private val specTxt: TextView by lazy { findViewById(R.id.specTxt) }
    private val countTxt: TextView by lazy { findViewById(R.id.countTxt) }

    private val activityView: View by lazy { findViewById(R.id.activityView) }
    private val activityPriceTxt: TextView by lazy { findViewById(R.id.activityPriceTxt) }

    private val chooseCouponLayout: View by lazy { findViewById(R.id.chooseCouponLayout) }

    private val predictSendTimeLayout: View by lazy { findViewById(R.id.predictSendTimeLayout) }

    /**
     * Setting null brings back the choose-address prompt, and a non-null value fills the card with
     * the consignee, a masked phone number and the detail address.
     */
    var chooseAddress: AddressDto? by Delegates.observable<AddressDto?>(null) { _, oldValue, newValue ->
        if (newValue == null) {
            chooseAddressBtn.visibility = View.VISIBLE
            myAddressView.visibility = View.GONE
        } else {
            chooseAddressBtn.visibility = View.GONE
            myAddressView.visibility = View.VISIBLE
            addressNameTxt.text = Common.parseEmpty(newValue.consignee)
            addressPhoneTxt.text = Common.maskPhone(newValue.phone)
            addressTxt.text = newValue.detailAddress
        }
        // 地址变更后同步到订单
        if (newValue != null && oldValue?.id != newValue.id){
            // The address is sent only when the new id differs from the old one, so picking the
            // same address again sends nothing, while the first address with a non-null id always
            // sends because oldValue is null. The card is already redrawn before this request, and
            // the success callback adds nothing.
            OkGo.post<LzyResponse<Any?>>("http://203.0.113.10:8585/app/product/order/updateAddress")
                .paramEx(
                    mapOf(
                        "id" to Common.parseLong(payOrderInfo?.id),
                        "addressId" to Common.parseLong(newValue.id),
                    )
                ).tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any?>>() {
                    override fun onCallSuccess(response: LzyResponse<Any?>) {
                    }
                })
        }
    }

    /**
     * The order as last drawn. loadPageInfo replaces it whole, and the coupon, coupon-availability
     * and delivery-time handlers change it in place.
     */
    private var payOrderInfo: OrderInfo? = null

    /**
     * Assigned in initView only after the request check passes, and before any fetch that can
     * reach the multi-product branch of loadPageInfo.
     */
    private lateinit var productAdapter: OrderProductAdapter

    /**
     * Built on the first buy tap, and registers this activity as the receiver of payment results.
     */
    private val payManager: PayManager by lazy { PayManager(this).setIPayCallback(this) }


    /**
     * Built once on first access, and the apply block also shows it at that moment through XPopup
     * with the keyboard raised. Later accesses reuse the same dialog instance.
     */
    private val remarkDialog: InputOrderRemarkDialog by lazy {
        InputOrderRemarkDialog(this).apply {
            // The entered remark is saved to the order first, and the remark line changes only in
            // the success callback, so a failed request leaves the old text on screen.
            okCall = {
                OkGo.post<LzyResponse<Any?>>("http://203.0.113.10:8585/app/product/order/updateRemark")
                    .paramEx(
                        mapOf(
                            "id" to Common.parseLong(payOrderInfo?.id),
                            "remark" to it,
                        )
                    ).tag(this@SubmitOrderActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<Any?>>(activity = this@SubmitOrderActivity) {
                        override fun onCallSuccess(response: LzyResponse<Any?>) {
                            remarkTxt.text = Common.parseEmpty(it)
                        }
                    })
            }
            XPopup.Builder(this@SubmitOrderActivity)
                .autoOpenSoftInput(true)
                .autoFocusEditText(true)
                .moveUpToKeyboard(true)
                .asCustom(this).show()
        }
    }

    /**
     * Filled by setupArguments. Null means the launch data was missing or of another type.
     */
    private var submitOrderIntent: SubmitOrderIntent? = null

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("订单提交")
        // Returns before the adapter and listeners are set up, so an invalid launch wires nothing
        // and only closes the screen.
        if (submitOrderIntent == null) {
            Toaster.show("数据异常")
            finish()
            return
        }

        // 商品列表
        productRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The horizontal list is only shown for orders with more than one product.
        productAdapter = OrderProductAdapter()
        productRecyclerView.adapter = productAdapter

        // 选择地址
        val chooseAction = {
            MyAddressActivity.start(this) { chooseAddress = it }
        }
        // Both the empty prompt and the filled card open the same address picker, and the picked
        // address goes through the chooseAddress observer, which also syncs it to the order.
        chooseAddressBtn.onClick { chooseAction() }
        myAddressView.onClick { chooseAction() }
        // 修改备注
        remarkLayout.onClick {
            // On the first tap, reading the lazy property already shows the dialog before this
            // show call runs.
            remarkDialog.show()
        }

        // 查看更多商品信息
        totalPdtTxt.onClick {
            // isDestroyOnDismiss means each tap builds a fresh dialog filled with the current
            // products.
            XPopup.Builder(this).isDestroyOnDismiss(true)
                .asCustom(OrderProductsDialog(this).apply {
                    orderProducts = payOrderInfo?.products
                }).show()
        }
        // 选择优惠劵
        couponPriceTxt.onClick {
            // Does nothing until an order is loaded. The picker receives the order id and the
            // current coupon user id, and its result is merged into the existing order with
            // updateCoupon rather than replacing it, then redrawn.
            payOrderInfo?.let { order ->
                ChooseCouponsActivity.start(this, order.id, order.couponUserId) { orderInfo ->
                    payOrderInfo?.let { payOrderInfo ->
                        payOrderInfo.updateCoupon(orderInfo)
                        loadPageInfo(payOrderInfo)
                    }
                }
            }
        }

        // 兑换券码
        exhcangeBtn.onClick {
            MyGradeActivity.start(this, 1)
        }

        // 立即兑换
        buyBtn.onClick {
            // Checks run in order: order loaded, then address chosen, then payment method chosen.
            // Each failure returns without paying.
            if (payOrderInfo == null) return@onClick
            if (chooseAddress == null) {
                Toaster.show("请选择地址")
                return@onClick
            }

            val wayId = payWayGroup.checkedRadioButtonId
            // RadioGroup reports -1 when no button is checked.
            if (wayId == -1) {
                Toaster.show("请选择支付方式")
                return@onClick
            }
            // Any checked button other than weixinpay makes isWeixinPay false.
            val isWeixinPay = wayId == R.id.weixinpay

            // Payment is keyed by the order number, not its id. The !! relies on the null check at
            // the top of this same click handler.
            payManager.pay(isWeixinPay, PayOrderDto().setPayType(Constants.PayType.PRODUCT).setNo(payOrderInfo!!.no))
        }

        // 预计送达时间
        predictSendTimeLayout.onClick {
            // The dialog gets the order id and the current time. onTimeResult only updates the
            // local order and the label, and sends no request from here.
            XPopup.Builder(this).isDestroyOnDismiss(true)
                .asCustom(ChooseDeliveryTimeDialog(this).apply {
                    orderIdForTime = payOrderInfo?.id
                    chooseTimeResult = payOrderInfo?.deliveryTime
                    onTimeResult = {
                        payOrderInfo?.deliveryTime = it
                        deliveTimeTxt.text = Common.parseEmpty(it)
                    }
                }).show()
        }

        // 首次页面加载显示loading状态，并加载页面信息
        val contentView = findViewById<View>(R.id.contentLayout)
        // The loading view covers the content until a fetch callback either hides it or replaces
        // it with the error view.
        showLoadingView(contentView)
        fetchPageInfo()
    }

    /**
     * 发起获取 页面初始数据信息
     */
    override fun fetchPageInfo() {
        // Cart ids take precedence over bargainingId, which takes precedence over a direct buy.
        // For example, a request with cartIds ["3"] and a bargainingId still takes the cart path.
        if (submitOrderIntent?.cartIds?.isNotEmpty() == true) {
            // 如果是购物车提交
            OkGo.post<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/product/order/cart")
                .paramEx(mapOf("cartIds" to submitOrderIntent?.cartIds?.map { Common.parseLong(it) }))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<OrderInfo>>(showError = false) {
                    // showError = false hands errors to onCallError, which keeps the default
                    // handling and then shows the error view in place of the content.
                    override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
                        hideLoadingView()
                        // The order is drawn first, because loadCouponList reads payOrderInfo,
                        // which loadPageInfo has just set.
                        loadPageInfo(response.data)
                        loadCouponList()
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
        } else if (!submitOrderIntent?.bargainingId.isNullOrEmpty()) {
            // 如果存在砍价活动
            OkGo.get<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/activity/bargainUser/placeOrder")
                .params(mapOf("id" to submitOrderIntent?.bargainingId))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<OrderInfo>>(showError = false) {
                    // Same handling as the cart branch, but this request is a GET with plain
                    // params instead of paramEx.
                    override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
                        hideLoadingView()
                        loadPageInfo(response.data)
                        loadCouponList()
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
        } else {
            // 如果直接购买商品
            OkGo.post<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/product/order/buy")
                .paramEx(
                    mapOf(
                        "productSkuId" to submitOrderIntent?.productSkuId,
                        "num" to submitOrderIntent?.num,
                        "specRemarks" to submitOrderIntent?.specRemarks,
                    )
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<OrderInfo>>(showError = false) {
                    // Same handling as the other two branches, and the order is built from the SKU
                    // id, quantity and spec remarks.
                    override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
                        hideLoadingView()
                        loadPageInfo(response.data)
                        loadCouponList()
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
        }
    }

    /**
     * 加载优惠卷信息
     */
    private fun loadCouponList() {
        // Skipped when the order does not allow coupons, so isHasCoupons keeps whatever the server
        // sent and no second redraw happens.
        payOrderInfo?.let { orderInfo ->
            if (!orderInfo.isCanUseCoupon) return@let
            // Asks for one page of size one, because only whether at least one usable coupon
            // exists is used.
            OkGo.get<LzyResponse<List<CouponDto>?>>("http://203.0.113.10:8585/app/coupon/storeCouponUser/orderUsable")
            .params(
                mapOf(
                    "orderId" to payOrderInfo?.id,
                    "pageNo" to "1",
                    "pageSize" to "1",
                )
            ).tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>?>>(showError = false) {
                override fun onCallSuccess(response: LzyResponse<List<CouponDto>?>) {
                    // Success and error both redraw, so the coupon row always leaves its pre-load
                    // text. On error the flag keeps its previous value.
                    payOrderInfo?.isHasCoupons = !response.data.isNullOrEmpty()
                    loadPageInfo(payOrderInfo)
                }
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    loadPageInfo(payOrderInfo)
                }
            })
        }
    }

    /**
     * 设置界面展示数据
     */
    fun loadPageInfo(info: OrderInfo?) {
        // The order is stored before the null check, so a null response clears payOrderInfo but
        // leaves the views showing the old order.
        payOrderInfo = info
        if (payOrderInfo == null) return
        payOrderInfo?.let { orderInfo ->
            when {
                // With no products the block is hidden. With one product its image, name, spec and
                // count show in a single row. With more, the list and total show instead; for
                // example, 3 products give "共3件".
                orderInfo.products.isNullOrEmpty() -> {
                    productView.visibility = View.GONE
                }
                orderInfo.products.size == 1 -> {
                    productView.visibility = View.VISIBLE
                    singleProductView.visibility = View.VISIBLE
                    moreProductView.visibility = View.GONE
                    val product = orderInfo.products[0]
                    productImageView.showImage(product.image)
                    nameTxt.text = Common.parseEmpty(product.name)
                    specTxt.text = Common.parseEmpty(product.subName)
                    countTxt.text = "x%d".format(product.num)
                }
                else -> {
                    productView.visibility = View.VISIBLE
                    singleProductView.visibility = View.GONE
                    moreProductView.visibility = View.VISIBLE
                    productAdapter.setNewData(orderInfo.products)
                    totalPdtTxt.text = "共%d件".format(orderInfo.products.size)
                }
            }

            when {
                // The delivery discount badge shows only when the order carries a name for it.
                orderInfo.deliveryReduceName.isNullOrEmpty() -> deliveDiscountTxt.visibility = View.GONE
                else -> {
                    deliveDiscountTxt.text = orderInfo.deliveryReduceName
                    deliveDiscountTxt.visibility = View.VISIBLE
                }
            }

            if (orderInfo.isCanUseCoupon) {
                chooseCouponLayout.show(true)
            } else
                chooseCouponLayout.show(false)

            productPriceTxt.text = "¥%s".format(Common.parseEmpty(orderInfo.skuAmount))
            deliverPriceTxt.text = "¥%s".format(Common.parseEmpty(orderInfo.deliveryPayAmount))

            couponPriceTxt.text = when {
                orderInfo.isHasCoupons -> {
                    // For example, couponAmount "5.00" shows "-¥5.00", while "0" or empty shows
                    // the choose-coupon prompt. If isHasCoupons is false, the no-coupon text shows
                    // whatever the amount.
                    if (!orderInfo.couponAmount.isNullOrEmpty() && Common.parseFloat(orderInfo.couponAmount) != 0f) {
                        "-¥%s".format(Common.parseEmpty(orderInfo.couponAmount))
                    } else {
                        "请选择优惠券"
                    }
                }
                else -> "暂无可用优惠券"
            }

            // The activity row is hidden when the reduction parses to 0. For example, "12.5" shows
            // "-¥12.5".
            if (Common.parseFloat(orderInfo.discountReduceAmount) == 0f) {
                activityView.visibility = View.GONE
            } else {
                activityPriceTxt.text = "-¥%s".format(Common.parseEmpty(orderInfo.discountReduceAmount))
                activityView.visibility = View.VISIBLE
            }
            deliveTimeTxt.text = Common.parseEmpty(orderInfo.deliveryTime)

            // 支付总价格
            totalPriceTxt.text = "¥%s".format(Common.parseEmpty(orderInfo.payAmount))
            // 底部展示需要兑换的价格
            priceTxt.text = Common.parseEmpty(orderInfo.payAmount)

            // The bottom discount total reflects only the coupon amount, not the activity
            // reduction.
            discountPriceTxt.text = "¥%s".format(Common.parseEmpty(orderInfo.couponAmount,"0.0"))

            // 选择默认地址
            if (chooseAddress == null)
                // Runs only while no address is chosen. loadPageInfo can run more than once per
                // load, so this request can be issued more than once before the first reply. A
                // reply with no data leaves the prompt showing.
                OkGo.get<LzyResponse<AddressDto>>("http://203.0.113.10:8585/address/app/getDefAddress").tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<AddressDto>>() {
                    override fun onCallSuccess(response: LzyResponse<AddressDto>) {
                        // Setting the address runs the observer, which redraws the card and sends
                        // it to the order.
                        response.data?.let { chooseAddress = it }
                    }
                })
        }


    }

    /**
     * Payment success closes the screen. cancel and failed below do nothing, so the order stays
     * open for another try.
     */
    override fun success() {
        finish()
    }

    override fun cancel() {

    }

    override fun failed(code: Int, message: String?) {

    }

    override fun setupArguments(args: Bundle?) {
        // A missing key or a value of any other type yields null, and initView treats that as bad
        // data and finishes.
        submitOrderIntent = args?.getSerializable("info").let {
            when (it) {
                is SubmitOrderIntent -> it
                else -> null
            }
        }
    }

}
