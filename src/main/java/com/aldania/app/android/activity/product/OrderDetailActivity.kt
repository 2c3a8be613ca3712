/*
 * Shows one product order's details: fetches the order by id, renders it into the layout for its
 * status, and, while it awaits delivery, shows a map with a shop or courier marker and polls the
 * courier position every 30 seconds. Control runs from initView through fetchPageInfo into
 * loadPageInfo, which caches orderInfo and picks one status branch; the wait_delivery branch
 * starts the timer, and the finished and cancelled branches and onDestroy stop it. The page
 * reloads on a RefreshOrderEvent, when the payment countdown ends, and on every resume after the
 * first. The MapView's lifecycle calls are forwarded from initView, onResume, onPause and
 * onDestroy. The toolbar fades from transparent to opaque as the page scrolls.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.CustomerCenterActivity
import com.aldania.app.android.activity.my.MyAddressActivity
import com.aldania.app.android.adapter.OrderProductAdapter
import com.aldania.app.android.adapter.RefundInfoAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.ChooseDeliveryTimeDialog
import com.aldania.app.android.dialog.InputOrderRemarkDialog
import com.aldania.app.android.dialog.OrderProductsDialog
import com.aldania.app.android.dialog.RefundProductsDialog
import com.aldania.app.android.entity.DeliveryInfo
import com.aldania.app.android.entity.KeyValueData
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.Common.parseDouble
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.Common.parseFloat
import com.aldania.app.android.util.Common.parseLong
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.RxThreadUtils
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.appendImages
import com.aldania.app.android.util.getDp as toDp
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.MapContainer
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.count.CountdownView
import com.aldania.app.android.view.layout.getDp
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.quickAdapter
import com.aldania.app.android.view.show
import com.yanzhenjie.album.Album
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Also acts as the AMap info-window adapter, returning one of two inflated views per marker; the
 * info-window click and map click callbacks are left empty.
 */
class OrderDetailActivity : BaseActivity(), AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {
    /**
     * Taken from mAMap.map in initView after the MapView's onCreate, so it must not be touched
     * earlier.
     */
    private lateinit var aMap: AMap
    /**
     * Filled from the "id" extra by setupArguments and sent as the order id in every request this
     * screen makes.
     */
    @JvmField
    var orderId: String? = null
    /**
     * The polling subscription; a non-null, undisposed value means polling is running, which
     * startInterval checks so a second timer is never stacked.
     */
    private var disposable: Disposable? = null
    /**
     * Marker at the picker's position, added in the wait_delivery branch and removed by
     * loadDeliveryInfo once the courier is heading to the shop or to the customer.
     */
    private var shopLocationGpsMarker: Marker? = null
    /**
     * Courier marker, created on the first location update and only moved afterwards.
     */
    private var deliveryGpsMarker: Marker? = null
    /**
     * Set true only by the wait_delivery branch; while true, setTitleBackgroud leaves the right
     * toolbar button's tint alone, so it stays solid over the map.
     */
    private var isShowMap = false
    /**
     * The last order that loaded, null until the first successful fetch; dialogs, payment, refund
     * and startInterval read it.
     */
    var orderInfo: OrderInfo? = null
    private lateinit var productAdapter: OrderProductAdapter
    override fun getLayoutId() = R.layout.activity_order_detail

    /**
     * Wires every listener once, then shows the loading view and fetches the order. The MapView's
     * onCreate is called first with the saved state, as the map SDK expects before the map is
     * used.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mAMap.onCreate(savedInstanceState)
        ivBarBack.setImageResource(R.mipmap.ic_product_back_icon)
        // Only the current vertical scroll offset is used, to fade the toolbar in scrollAlpha.
        scrollView.addOnScrollChangedListener { s, _, y, _, _ ->
            scrollAlpha(s.scrollY)
        }
        tvBarTitle.setTextColor(Color.WHITE)
        // Starts with a fully transparent toolbar (alpha 0) so the header shows through until the
        // user scrolls.
        setTitleBackgroud(0, 0)
        aMap = mAMap.map
        val mUISettings = aMap.uiSettings
        mUISettings.isScaleControlsEnabled = true
        mUISettings.isZoomControlsEnabled = false
        mUISettings.isScrollGesturesEnabled = true
        aMap.isMyLocationEnabled = false
        aMap.setInfoWindowAdapter(this)// 必须实现InfoWindowAdapter接口才能生效
        aMap.setOnInfoWindowClickListener(this)
        aMap.setOnMapClickListener(this)
        // Remembers the zoom level the user settles on, so later calls to moveMapCamera recentre
        // without undoing the user's zoom.
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {

            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                zoom = cameraPosition.zoom
            }
        })
        deliverLayout.setScrollView(scrollView)
        ivBarRightBtn.apply {
            visibility = View.VISIBLE
            setImageResource(R.mipmap.ic_order_detail_customer_icon)
            onClick {
                CustomerCenterActivity.start(this@OrderDetailActivity, "1")
            }
        }
        // Runs after apply above, so UserManager.isShowCustomerService() decides the button's
        // final visibility.
        ivBarRightBtn.show(UserManager.isShowCustomerService())
        modifyOrderBtn.onClick {
            toModifyAddress()
        }
        copyBtn.onClick {
            Common.copy(orderNumTxt.text.toString())
        }
        // Horizontal list used only when an order has more than one product.
        productRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        productAdapter = OrderProductAdapter()
        productRecyclerView.adapter = productAdapter
        refundInfoRecyclerView.layoutManager = LinearLayoutManager(this)
        // orderId is read here once, so it has to be set by setupArguments before initView runs.
        refundInfoRecyclerView.adapter = RefundInfoAdapter(orderId)
        // Opens a dialog listing all products of the cached order; before the first load, the list
        // it gets is null.
        totalPdtTxt.onClick {
            XPopup.Builder(this@OrderDetailActivity).isDestroyOnDismiss(true).apply {
                asCustom(OrderProductsDialog(this@OrderDetailActivity).apply {
                    orderProducts = orderInfo?.products
                }).show()
            }
        }
        modifyRemarkBtn.onClick {
            modifyRemark()
        }
        // When the countdown ends, for example when an unpaid order reaches its expiry, the page
        // reloads to pick up the new status.
        countdownView.setOnCountdownEndListener {
            fetchPageInfo()
        }
        orderRemarkTxt.onClick {
            modifyRemark()
        }
        // Sends the order id to the urge endpoint; UrgeOrderCallback handles the reply.
        cuiOrderBtn.onClick {
            OkGo.post<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/product/order/urge").paramEx(mapOf("id" to orderId)).tag(this@OrderDetailActivity).execute(UrgeOrderCallback(this@OrderDetailActivity))
        }
        // The dialog gets the order id and the current delivery time; the chosen time is written
        // straight into the text, with no reload.
        predictSendTimeLayout.onClick {
            XPopup.Builder(this@OrderDetailActivity).isDestroyOnDismiss(true).apply {
                asCustom(ChooseDeliveryTimeDialog(this@OrderDetailActivity).apply {
                    orderIdForTime = orderId
                    chooseTimeResult = orderInfo?.deliveryTime
                    onTimeResult = {
                        predictSendTimeTxt.text = it
                    }
                }).show()
            }
        }
        showLoadingView(scrollView)
        fetchPageInfo()
    }

    /**
     * Fetches the order detail by orderId. On success the data goes through loadPageInfo; on error
     * the base class handles the message first, then the error view replaces the page.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/product/order/detail").params("id", orderId).tag(this).execute(object : SimpleHttpCallback<LzyResponse<OrderInfo>>(false) {
            override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
                response.data.run {
                    // Every loaded order gets isHasCoupons set to true before rendering; a null
                    // response skips this and loadPageInfo shows the failure view.
                    this?.isHasCoupons = true
                    loadPageInfo(this)
                }
            }

            override fun onCallError(error: String?) {
                super.onCallError(error)
                showErrorView(error)
            }
        })
    }

    /**
     * Renders one order. A null order shows the error view and stops; otherwise it caches the
     * order, fills the product, price and address sections, then shows and wires the layouts for
     * the order's status. A status that matches no branch leaves the status layouts as the
     * previous load left them.
     */
    private fun loadPageInfo(info: OrderInfo?) {
        if (info == null) {
            showErrorView("获取失败")
        } else {
            hideLoadingView()
        }
        if (info == null) {
            return
        }
        orderInfo = info
        tvBarTitle.setTextColor(Color.WHITE)
        // Reset on every load so only the wait_delivery branch turns map mode back on.
        isShowMap = false
        // Product section by count: none hides it, one shows the single-item row, more than one
        // fills the horizontal list and the total label.
        if (info.products.isNullOrEmpty()) {
            productView.visibility = View.GONE
        } else if (info.products.size == 1) {
            productView.visibility = View.VISIBLE
            singleProductView.visibility = View.VISIBLE
            moreProductView.visibility = View.GONE
            info.products[0].run {
                showImage(productImageView, image)
                nameTxt.text = parseEmpty(name)
                specTxt.text = parseEmpty(subName)
                // num 3 gives "x3".
                countTxt.text = String.format("x%d", num)
                fooderTagIcon.show(info.businessType == Constants.BusinessType.PURCHASE)
            }
        } else {
            productView.visibility = View.VISIBLE
            singleProductView.visibility = View.GONE
            moreProductView.visibility = View.VISIBLE
            productAdapter.setBussinessType(info.businessType)
            productAdapter.setNewData(info.products)
            // With 4 products, the text reads "共4件".
            totalPdtTxt.text = String.format("共%d件", info.products.size)
        }
        productPriceTxt.text = String.format("¥%s", parseEmpty(info.skuAmount))
        deliverPriceTxt.text = String.format("¥%s", parseEmpty(info.deliveryAmount))
        couponPriceTxt.text = String.format("-¥%s", parseEmpty(info.couponAmount))
        // The promotion row appears only when the discount parses to a non-zero number; "0" or
        // "0.00" hides it, and "5" shows "-¥5".
        if (parseFloat(info.discountReduceAmount) == 0f) {
            activityView.visibility = View.GONE
        } else {
            activityPriceTxt.text = String.format("-¥%s", parseEmpty(info.discountReduceAmount))
            activityView.visibility = View.VISIBLE
        }
        totalPriceTxt.text = String.format("%s", parseEmpty(info.payAmount))
        orderRemarkTxt.text = parseEmpty(info.receiverRemark)
        addressTxt.text = String.format("%s\n%s %s %s", parseEmpty(info.receiverAddress), parseEmpty(info.receiverName), "先生", parseEmpty(info.receiverPhone))
        orderNumTxt.text = parseEmpty(info.no)
        orderTimeTxt.text = parseEmpty(info.createTime)
        priceTxt.text = parseEmpty(info.payAmount)
        if (info.deliveryReduceName.isNullOrEmpty()) {
            deliveDiscountTxt.visibility = View.GONE
        } else {
            deliveDiscountTxt.text = info.deliveryReduceName
            deliveDiscountTxt.visibility = View.VISIBLE
        }
        (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = getDp(8)
        (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = getDp(0)
        // The coupon row is shown only when the order allows coupons, but its drawable is cleared
        // and it is disabled, so it only displays the amount.
        couponView.show(info.isCanUseCoupon)
        couponPriceTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        couponView.isEnabled = false
        // cancleBtn, cancle2Btn and buyBtn are shared across statuses with different text and
        // actions, so each branch that shows a button must set its own click listener.
        when (info.status) {
            // Unpaid order: shows the payment countdown, the pay and cancel buttons and the
            // address-change link.
            Constants.OrderStatus.pending_payment -> {
                waitPayLayout.visibility = View.VISIBLE
                deliverLayout.visibility = View.GONE
                refundLayout.visibility = View.GONE
                cancleLayout.visibility = View.GONE
                completeLayout.visibility = View.GONE
                orderInfoLayout.visibility = View.VISIBLE
                cancleReasonLayout.visibility = View.GONE
                modifyAddressTxt.visibility = View.VISIBLE
                priceGroup.visibility = View.VISIBLE
                buyBtn.visibility = View.VISIBLE
                cancleBtn.visibility = View.VISIBLE
                bottomLayout.visibility = View.VISIBLE
                buyBtn.setShapeSolidColor(ContextCompat.getColor(this, R.color.c_49cd6a)).setUseShape()
                buyBtn.text = "去支付"
                cancleBtn.text = "取消订单"
                (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = getDp(8)
                // expireTimestamp is multiplied by 1000 to turn seconds into the milliseconds the
                // countdown takes, e.g. 1000 becomes 1000000.
                countdownView.startByEndTime(info.expireTimestamp * 1000)
                predictSendTimeTxt.text = parseEmpty(info.deliveryTime)
                cancleBtn.onClick {
                    cancleOrder()
                }
                buyBtn.onClick {
                    toPay()
                }
                modifyAddressTxt.onClick {
                    toModifyAddress()
                }
            }
            // Order awaiting delivery: switches to map mode, with a dark title, the right button
            // tinted solid, and the delivery layout shown.
            Constants.OrderStatus.wait_delivery -> {
                isShowMap = true
                tvBarTitle.setTextColor(ContextCompat.getColor(this, R.color.c_333333))
                ivBarRightBtn.setColorFilter(imageTint)
                waitPayLayout.visibility = View.GONE
                deliverLayout.visibility = View.VISIBLE
                refundLayout.visibility = View.GONE
                cancleLayout.visibility = View.GONE
                completeLayout.visibility = View.GONE
                orderInfoLayout.visibility = View.VISIBLE
                cancleReasonLayout.visibility = View.GONE
                modifyAddressTxt.visibility = View.GONE
                priceGroup.visibility = View.VISIBLE
                // The refund button appears only when pickStatus is 0; otherwise it is hidden.
                if (info.pickStatus == 0) {
                    cancleBtn.text = "申请退款"
                    cancleBtn.visibility = View.VISIBLE
                    cancleBtn.onClick {
                        toRefundMoney()
                    }
                } else {
                    cancleBtn.visibility = View.GONE
                }
                (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = getDp(8)
                // With deliveryInfo of type 2 (the courier is on the way to the customer), the
                // bottom bar and the map handling row are hidden and the courier card shows the
                // courier's avatar, name and a call button. Any other case keeps a red cancel
                // button and marks the picker's location.
                if (info.deliveryInfo != null && info.deliveryInfo!!.type == 2) {
                    bottomLayout.visibility = View.GONE
                    deLine.visibility = View.GONE
                    deHandleLayout.visibility = View.GONE
                    deliveyPersonLayout.visibility = View.VISIBLE
                    val deliveryUser = info.deliveryUserIno
                    showImage(deliveryAvatarImageView, deliveryUser?.userAvatarUrl, R.mipmap.ic_user_default_icon)
                    deliveryUserNameTxt.text = parseEmpty(deliveryUser?.nickName)
                    callDeliveryBtn.setOnClickListener {
                        Common.call(this, deliveryUser?.phone)
                    }
                    showImage(deliverUserAvatarView, deliveryUser?.userAvatarUrl, R.mipmap.ic_user_default_icon)
                } else {
                    bottomLayout.visibility = View.VISIBLE
                    buyBtn.visibility = View.VISIBLE
                    buyBtn.text = "取消订单"
                    buyBtn.setShapeSolidColor(ContextCompat.getColor(this, R.color.c_fd3f3f)).setUseShape()
                    buyBtn.onClick {
                        cancleOrder()
                    }
                    deLine.visibility = View.VISIBLE
                    deHandleLayout.visibility = View.VISIBLE
                    deliveyPersonLayout.visibility = View.GONE
                    // The marker's object is set to "shop" so getInfoWindow returns shopInfoView
                    // for it; the camera centres on the picker's coordinates first.
                    info.pickerInfo?.run {
                        val lat = parseDouble(latitude)
                        val lng = parseDouble(longitude)
                        moveMapCamera(lat, lng)
                        shopLocationGpsMarker = aMap.addMarker(MarkerOptions()
                                .position(LatLng(lat, lng))
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.ic_order_detail_map_jianhuo_icon)))
                                .draggable(true).title("店铺位置").snippet("GPS定位"))
                        shopLocationGpsMarker?.setObject("shop")
                        shopLocationGpsMarker?.setPosition(LatLng(lat, lng))
                        shopLocationGpsMarker?.showInfoWindow()
                        mAMap.invalidate()
                        showImage(shopAvatarView, this.pic, R.mipmap.ic_user_default_icon)
                    }
                }
                predictSendTimeTxtForDeliver.text = parseEmpty(info.deliveryTime)
                // When delivery info came with the order, it is applied right away; for types 1
                // and 2 this removes the shop marker just added and shows the courier.
                if (info.deliveryInfo != null) {
                    loadDeliveryInfo(info.deliveryInfo!!)
                }
                // Starts polling the courier location; this does nothing if a timer is already
                // running.
                startInterval()
            }
            // After-sale refund: hides the order info and prices, shows the refund details, and
            // offers only a button that cancels the after-sale request.
            Constants.OrderStatus.refund -> {
                waitPayLayout.visibility = View.GONE
                deliverLayout.visibility = View.GONE
                cancleLayout.visibility = View.GONE
                orderInfoLayout.visibility = View.GONE
                cancleReasonLayout.visibility = View.GONE
                modifyAddressTxt.visibility = View.GONE
                bottomLayout.visibility = View.VISIBLE
                priceGroup.visibility = View.GONE
                refundLayout.visibility = View.VISIBLE
                completeLayout.visibility = View.GONE
                cancleBtn.visibility = View.VISIBLE
                buyBtn.visibility = View.GONE
                cancleBtn.text = "取消申请售后"
                cancleBtn.onClick {
                    OkGo.get<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/order/refund/cancel").params("id", orderId).tag(this@OrderDetailActivity).execute(CancelAfterSaleCallback(this@OrderDetailActivity))
                }
                refundOrderNumTxt.text = parseEmpty(info.no)
                refundOrderTimeTxt.text = parseEmpty(info.createTime)
                if (info.refundInfo != null) {
                    refundPriceTxt.text = String.format("￥%s", parseEmpty(info.refundInfo!!.refundAmount))
                    refundReasonTxt.text = parseEmpty(info.refundInfo!!.refundReason)
                    refundIntroTxt.text = parseEmpty(info.refundInfo!!.refundRemark)
                    refundCountdownView.start(info.refundInfo!!.countDown)
                    // The adapter is the RefundInfoAdapter set in initView; if none is found, the
                    // status row is skipped.
                    val adapter = refundInfoRecyclerView.quickAdapter
                    if (adapter != null) {
                        when (info.refundInfo!!.refundStatus) {
                            // 51、52、55 为审核阶段
                            Constants.RefundStatus.pending_audit, Constants.RefundStatus.approved, Constants.RefundStatus.refund_fail -> adapter.setNewData(listOf<Any>(KeyValueData().apply {
                                key = if (info.refundInfo!!.refundStatus == Constants.RefundStatus.refund_fail) "审核未通过" else "待处理"
                                time = parseEmpty(info.refundInfo!!.optTime)
                                normal = info.refundInfo!!.refundStatus != Constants.RefundStatus.refund_fail
                                value2 = if (info.refundInfo!!.refundStatus == Constants.RefundStatus.refund_fail) parseEmpty(info.refundInfo!!.refundAuditRemark, "暂无") else null
                                value = when (info.refundInfo!!.refundStatus) {
                                    Constants.RefundStatus.approved -> "审核通过"
                                    Constants.RefundStatus.pending_audit -> "审核中"
                                    Constants.RefundStatus.refund_fail -> "查看详情"
                                    else -> ""
                                }
                            }))
                            else -> adapter.setNewData(listOf<Any>(KeyValueData().apply {
                                key = if (info.refundInfo!!.refundStatus == Constants.RefundStatus.refunding) "退货中" else "已完成"
                                time = parseEmpty(info.refundInfo!!.optTime)
                                normal = true
                                value = if (info.refundInfo!!.refundStatus == Constants.RefundStatus.refunding) "骑手正在前往" else ComplexSpannableStringUtils.getBuilder("成功退款")
                                        .append(parseEmpty(info.refundInfo!!.refundAmount, "0")).setForegroundColor(ContextCompat.getColor(this@OrderDetailActivity, R.color.c_fd3f3f)).setBold()
                                        .append("元，已原路返回至您的支付账号").create()
                            }))
                        }
                    }
                    // The images and their title appear only when the list is non-empty; the URLs
                    // are copied into a new ArrayList before appendImages.
                    val pics = info.refundInfo!!.refundPicUrl
                    if (pics != null && pics.isNotEmpty()) {
                        refundTitleText.visibility = View.VISIBLE
                        refundImageLayout.visibility = View.VISIBLE
                        refundImageLayout.appendImages(ArrayList<String>().apply {
                            addAll(info.refundInfo!!.refundPicUrl)
                        }, "")
                    } else {
                        refundTitleText.visibility = View.GONE
                        refundImageLayout.visibility = View.GONE
                    }
                }
                (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = getDp(8)
            }
            // Finished order: stops polling and shows the completion card with the courier's
            // avatar, name, call button and optional delivery photo.
            Constants.OrderStatus.fininshed -> {
                stopInterval()
                waitPayLayout.visibility = View.GONE
                deliverLayout.visibility = View.GONE
                refundLayout.visibility = View.GONE
                completeLayout.visibility = View.VISIBLE
                cancleLayout.visibility = View.GONE
                orderInfoLayout.visibility = View.VISIBLE
                cancleReasonLayout.visibility = View.GONE
                modifyAddressTxt.visibility = View.GONE
                bottomLayout.visibility = View.VISIBLE
                priceGroup.visibility = View.GONE
                cancleBtn.visibility = View.VISIBLE
                cancle2Btn.visibility = View.GONE
                // A separate refund button appears only when subStatus is 31.
                if (info.subStatus == 31) {
                    cancle2Btn.visibility = View.VISIBLE
                    cancle2Btn.text = "申请退款"
                    cancle2Btn.onClick {
                        toRefundMoney()
                    }
                }
                cancleBtn.text = "申请售后"
                cancleBtn.onClick {
                    toAfterSale()
                }
                // The rating button is hidden when commentFlag is 1 and offered otherwise.
                if (info.commentFlag == 1) {
                    buyBtn.visibility = View.GONE
                } else {
                    buyBtn.visibility = View.VISIBLE
                    buyBtn.setShapeSolidColor(ContextCompat.getColor(this, R.color.c_49cd6a)).setUseShape()
                    buyBtn.text = "去评价"
                    buyBtn.onClick {
                        toRatingOrder()
                    }
                }
                showImage(deliveryComAvatarImageView, info.deliveryUserIno?.userAvatarUrl, R.mipmap.ic_user_default_icon)
                deliveryComUserNameTxt.text = parseEmpty(info.deliveryUserIno?.nickName)
                // The delivery photo button appears only when a picture URL exists; it opens that
                // single image in a gallery with no check boxes.
                if (info.deliveryFinishPic.isNullOrEmpty()) {
                    lookImageDeliveryComBtn.visibility = View.GONE
                } else {
                    lookImageDeliveryComBtn.visibility = View.VISIBLE
                    lookImageDeliveryComBtn.onClick {
                        Album.gallery(this@OrderDetailActivity).checkedList(arrayListOf(parseEmpty(info.deliveryFinishPic))).currentPosition(0).checkable(false).start()
                    }
                }
                callDeliveryComBtn.onClick {
                    Common.call(this@OrderDetailActivity, info.deliveryUserIno?.phone)
                }
                (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = getDp(8)
            }
            // Cancelled order: stops polling, shows the cancel reason and remark, and offers only
            // order deletion.
            Constants.OrderStatus.cancled -> {
                stopInterval()
                waitPayLayout.visibility = View.GONE
                deliverLayout.visibility = View.GONE
                refundLayout.visibility = View.GONE
                completeLayout.visibility = View.GONE
                cancleLayout.visibility = View.VISIBLE
                orderInfoLayout.visibility = View.VISIBLE
                cancleReasonLayout.visibility = View.VISIBLE
                modifyAddressTxt.visibility = View.GONE
                bottomLayout.visibility = View.VISIBLE
                priceGroup.visibility = View.GONE
                buyBtn.visibility = View.GONE
                cancleBtn.visibility = View.VISIBLE
                cancleBtn.text = "删除订单"
                (productLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = getDp(-55)
                cancleReasonTxt.text = parseEmpty(info.cancelReason)
                cancleRemarkTxt.text = parseEmpty(info.cancelRemark)
                cancleBtn.onClick {
                    deleteOrder()
                }
            }
        }
    }

    /**
     * Opens the address picker; the chosen address id and the order id go to the server as longs,
     * and ModifyAddressCallback handles the reply.
     */
    private fun toModifyAddress() {
        MyAddressActivity.start(this) {
            OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/order/updateAddress").paramEx(mapOf("id" to parseLong(orderId), "addressId" to parseLong(it.id))).tag(this@OrderDetailActivity).execute(ModifyAddressCallback(this@OrderDetailActivity))
        }
    }

    /**
     * Polls only for a loaded order in wait_delivery status and only when no timer is running. The
     * first tick comes after 10 seconds and the next ones every 30, so at 10, 40, 70 seconds and
     * on; each tick requests the courier location and hands the reply to DeliveryInfoCallback.
     */
    private fun startInterval() {
        if (orderInfo == null || orderInfo!!.status != Constants.OrderStatus.wait_delivery) {
            return
        }
        if (disposable != null && !disposable!!.isDisposed) {
            return
        }
        disposable = Observable.interval(10, 30, TimeUnit.SECONDS).compose(RxThreadUtils.observableToMain()).subscribe {
            OkGo.get<LzyResponse<DeliveryInfo>>("http://203.0.113.10:8585/app/product/order/delivery").params("id", orderId).tag(this@OrderDetailActivity).execute(DeliveryInfoCallback(this@OrderDetailActivity))
        }
    }

    /**
     * Disposes the timer if it is live and clears the field, so a later startInterval can start a
     * fresh one.
     */
    private fun stopInterval() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        disposable = null
    }

    /**
     * Applies a courier update. Types 1 and 2 fill the courier info window, recentre the map, drop
     * the shop marker, and create or move the courier marker. Any other type only sets the shop
     * window's status: type 0 gives the picking text, and every other value, such as 3, gives the
     * waiting-for-courier text.
     */
    fun loadDeliveryInfo(info: DeliveryInfo) {
        if (info.type == 1 || info.type == 2) {
            deliverStatusTxt.text = if (info.type == 1) "骑手正在赶往商家" else "骑手正在送货中"
            forTargetLableText.text = if (info.type == 1) "距商家" else "距您"
            deliverDistanceTxt.text = parseEmpty(info.distance)
            deliverTimeTxt.text = parseEmpty(info.duration)
            val lat = parseDouble(info.latitude)
            val lng = parseDouble(info.longitude)
            moveMapCamera(lat, lng)
            if (shopLocationGpsMarker != null) {
                shopLocationGpsMarker!!.remove()
                shopLocationGpsMarker = null
            }
            // The marker is created once, tagged "delivery" with its info window opened; later
            // updates only move it.
            if (deliveryGpsMarker == null) {
                deliveryGpsMarker = aMap.addMarker(MarkerOptions()
                        .position(LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.ic_order_detail_map_peisong_icon)))
                        .draggable(true).title("配送员位置").snippet("GPS定位"))
                deliveryGpsMarker?.setObject("delivery")
                deliveryGpsMarker?.setPosition(LatLng(lat, lng))
                deliveryGpsMarker?.showInfoWindow()
                mAMap.invalidate()
            } else {
                deliveryGpsMarker?.setPosition(LatLng(lat, lng))
            }
        } else {
            shopStatusTxt.text = if (info.type == 0) "商家正在拣货中" else "等待骑手接单中"
        }
    }

    /**
     * Picks the info-window view by the marker's tag. "shop" gets shopInfoView; any other tag, no
     * tag or a null marker gets deliverInfoView. The same two inflated views are returned every
     * time.
     */
    override fun getInfoWindow(marker: Marker?): View {
        (marker?.`object` as? String).run {
            return if ("shop" == this) {
                shopInfoView
            } else {
                deliverInfoView
            }
        }
    }

    /**
     * Returning null here leaves the whole window to getInfoWindow.
     */
    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    override fun onMapClick(latLng: LatLng?) {
    }

    override fun onInfoWindowClick(marker: Marker?) {
    }

    /**
     * Opens the remark editor with the current remark and the keyboard raised; the confirmed text
     * is posted with the order id and also passed to ModifyRemarkCallback.
     */
    private fun modifyRemark() {
        XPopup.Builder(this).autoOpenSoftInput(true).autoFocusEditText(true).moveUpToKeyboard(true).apply {
            asCustom(InputOrderRemarkDialog(this@OrderDetailActivity).apply {
                initOrderRemark = orderInfo?.receiverRemark
                okCall = {
                    OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/order/updateRemark").paramEx(mapOf("id" to parseLong(orderId), "remark" to it)).tag(this@OrderDetailActivity).execute(ModifyRemarkCallback(this@OrderDetailActivity, it))
                }
            }).show()
        }
    }

    /**
     * Needs a loaded order and does nothing before one exists. The dialog lets the user pick
     * products, and their orderSkuId values open the after-sale screen.
     */
    private fun toRefundMoney() {
        val info = orderInfo
        if (info != null) {
            XPopup.Builder(this).isDestroyOnDismiss(true).apply {
                asCustom(RefundProductsDialog(this@OrderDetailActivity).apply {
                    orderInfo = info
                    okCall = { products ->
                        ApplyAfterSaleActivity.start(this@OrderDetailActivity, orderId, ArrayList<String>().apply {
                            addAll(products.map {
                                it.orderSkuId
                            })
                        })
                    }
                }).show()
            }
        }
    }

    /**
     * Builds the payment request from the cached order number, expiry and amount; before the order
     * loads, a tap does nothing.
     */
    private fun toPay() {
        if (orderInfo != null) {
            PayOrderActivity.start(this, PayOrderDto()
                    .setPayType(Constants.PayType.PRODUCT)
                    .setNo(orderInfo?.no)
                    .setExpireTimestamp(orderInfo!!.expireTimestamp)
                    .setPayAmount(orderInfo!!.payAmount)
            )
        }
    }

    /**
     * Cancelling starts by fetching the list of cancel reasons; CancleOrderCallback carries out
     * the rest.
     */
    private fun cancleOrder() {
        OkGo.get<LzyResponse<MutableList<String>>>("http://203.0.113.10:8585/app/product/order/cancel/reason").tag(this).execute(CancleOrderCallback(this))
    }

    /**
     * Sends the order id to the delete endpoint; DeleteOrderCallback handles the reply.
     */
    private fun deleteOrder() {
        OkGo.get<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/order/delete").params(mapOf("id" to orderId)).tag(this).execute(DeleteOrderCallback(this))
    }


    /**
     * Opens after-sale for the whole order with no product list, unlike toRefundMoney.
     */
    private fun toAfterSale() {
        ApplyAfterSaleActivity.start(this, orderId)
    }

    private fun toRatingOrder() {
        RateOrderActivity.start(this, orderId)
    }

    /**
     * Any RefreshOrderEvent reloads the order on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshOrderEvent) {
        fetchPageInfo()
    }

    /**
     * Inflated once with no parent and returned by getInfoWindow for the shop marker.
     */
    private val shopInfoView by lazy {
        layoutInflater.inflate(R.layout.dialog_map_shop_info_dialog, null)
    }
    private val deliverInfoView by lazy {
        layoutInflater.inflate(R.layout.dialog_map_deliver_info_dialog, null)
    }
    /**
     * Found inside shopInfoView, so this userAvatarView is not the one in deliverInfoView, even
     * though both use the same id.
     */
    private val shopAvatarView by lazy {
        shopInfoView.findViewById<ImageView>(R.id.userAvatarView)
    }
    /**
     * Status text inside the shop window; set by loadDeliveryInfo for types other than 1 and 2.
     */
    private val shopStatusTxt by lazy {
        shopInfoView.findViewById<TextView>(R.id.infoStatusTxt)
    }
    /**
     * Label for the courier's distance: the distance to the shop for type 1, to the customer for
     * type 2.
     */
    private val forTargetLableText by lazy {
        deliverInfoView.findViewById<TextView>(R.id.forTargetLableText)
    }
    private val deliverStatusTxt by lazy {
        deliverInfoView.findViewById<TextView>(R.id.infoStatusTxt)
    }
    private val deliverDistanceTxt by lazy {
        deliverInfoView.findViewById<TextView>(R.id.distanceTxt)
    }
    private val deliverTimeTxt by lazy {
        deliverInfoView.findViewById<TextView>(R.id.timeTxt)
    }
    private val deliverUserAvatarView by lazy {
        deliverInfoView.findViewById<ImageView>(R.id.userAvatarView)
    }

    /**
     * Centres the camera on the point at the current zoom, then scrolls it by -offsetY pixels.
     * offsetY is worked out on the first call as (h - toDp(120))/2 - h/2 + toDp(24), which cancels
     * the map height h to -toDp(120)/2 + toDp(24); with toDp(120) = 360 and toDp(24) = 72 it is
     * -108, so the camera scrolls 108 in y.
     */
    private fun moveMapCamera(lat: Double, lng: Double) {
        if (offsetY == 0f) {
            offsetY = (mAMap.height - toDp(120)) / 2f - mAMap.height / 2f + toDp(24)
        }
        val latLng = LatLng(lat, lng)
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0f, -offsetY))
    }

    /**
     * Starting zoom; onCameraChangeFinish replaces it with the user's zoom.
     */
    private var zoom = 14f

    /**
     * Forwards resume to the map. Every resume except the first reloads the order, since initView
     * already fetched it.
     */
    override fun onResume() {
        super.onResume()
        mAMap.onResume()
        if (!isFirstRequst) {
            fetchPageInfo()
        } else {
            isFirstRequst = false
        }
    }

    override fun onPause() {
        super.onPause()
        mAMap.onPause()
    }

    /**
     * Stops polling before the activity tears down, so no more ticks fire requests; the MapView is
     * then destroyed.
     */
    override fun onDestroy() {
        stopInterval()
        super.onDestroy()
        mAMap.onDestroy()
    }

    /**
     * Reads the same "id" key that start() puts into the Intent.
     */
    override fun setupArguments(args: Bundle?) {
        orderId = args?.getString("id")
    }

    companion object {
        fun start(context: Context, id: String?) {
            context.startActivity(Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("id", id)
            })
        }
    }

    /**
     * Within offsetHeight, the toolbar alpha follows the scroll: scrollY / offsetHeight * 255,
     * rounded, so with offsetHeight 300 a scroll of 150 gives 127.5, rounded to 128. Past
     * offsetHeight it switches once to an opaque bar, the dark back icon and a light status bar;
     * isStatusWhiteText keeps each switch from repeating on every scroll event.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            setTitleBackgroud(0, (Math.abs(scrollY) / offsetHeight.toFloat() * 255).roundToInt())
            if (!isStatusWhiteText) {
                ivBarBack.setImageResource(R.mipmap.ic_product_back_icon)
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        } else if (isStatusWhiteText) {
            ivBarBack.setImageResource(R.mipmap.icon_back)
            setTitleBackgroud(1, 0)
            UIStatusBarHelper.setStatusBarLightMode(this)
            isStatusWhiteText = false
        }
    }

    /**
     * True while the transparent style is showing (white back icon, dark-mode status bar).
     */
    private var isStatusWhiteText = true
    private val offsetHeight = toDp(100f)
    /**
     * Type 0 applies the given alpha; any other type makes the toolbar opaque. mutate() keeps the
     * alpha change on this toolbar's drawable from spreading to other users of the same drawable.
     */
    private fun setTitleBackgroud(type: Int, alpha: Int) {
        if (type == 0) {
            toolbar.background.mutate().alpha = alpha
            if (!isShowMap) {
                ivBarRightBtn.setColorFilter(ColorUtils.setAlphaComponent(imageTint, alpha))
            }
        } else {
            toolbar.background.mutate().alpha = 255
            if (!isShowMap) {
                ivBarRightBtn.setColorFilter(ColorUtils.setAlphaComponent(imageTint, 255))
            }
        }
    }

    /**
     * Dark grey used to tint the right toolbar button, both faded and solid.
     */
    private val imageTint by lazy {
        ContextCompat.getColor(this, R.color.c_333333)
    }
    /**
     * True until the first onResume, which skips the reload because initView already fetched the
     * order.
     */
    private var isFirstRequst = true
    /**
     * 0 means not yet computed; moveMapCamera fills it on first use.
     */
    private var offsetY = 0f
    private val toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }
    private val ivBarRightBtn by lazy {
        findViewById<ImageView>(R.id.ivBarRightBtn)
    }
    private val tvBarTitle by lazy {
        findViewById<TextView>(R.id.tv_bar_title)
    }
    private val ivBarBack by lazy {
        findViewById<AppCompatImageView>(R.id.iv_bar_back)
    }
    /**
     * The layout id is spelled "scollView".
     */
    private val scrollView by lazy {
        findViewById<NestedObservableScrollView>(R.id.scollView)
    }
    private val orderTimeTxt by lazy {
        findViewById<TextView>(R.id.orderTimeTxt)
    }
    private val copyBtn by lazy {
        findViewById<SuperButton>(R.id.copyBtn)
    }
    private val orderNumTxt by lazy {
        findViewById<TextView>(R.id.orderNumTxt)
    }
    private val modifyAddressTxt by lazy {
        findViewById<TextView>(R.id.modifyAddressTxt)
    }
    private val addressTxt by lazy {
        findViewById<TextView>(R.id.addressTxt)
    }
    /**
     * Internal, unlike most views here, so other code in the module can reach it.
     */
    internal val orderRemarkTxt by lazy {
        findViewById<TextView>(R.id.orderRemarkTxt)
    }
    private val totalPriceTxt by lazy {
        findViewById<TextView>(R.id.totalPriceTxt)
    }
    private val couponPriceTxt by lazy {
        findViewById<TextView>(R.id.couponPriceTxt)
    }
    private val deliverPriceTxt by lazy {
        findViewById<TextView>(R.id.deliverPriceTxt)
    }
    private val deliveDiscountTxt by lazy {
        findViewById<SuperButton>(R.id.deliveDiscountTxt)
    }
    private val productPriceTxt by lazy {
        findViewById<TextView>(R.id.productPriceTxt)
    }
    private val totalPdtTxt by lazy {
        findViewById<TextView>(R.id.totalPdtTxt)
    }
    private val productRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.productRecyclerView)
    }
    /**
     * Internal for the same reason; the delivery time dialog's result is also written here.
     */
    internal val predictSendTimeTxt by lazy {
        findViewById<TextView>(R.id.predictSendTimeTxt)
    }
    private val orderDescAfterTxt by lazy {
        findViewById<TextView>(R.id.orderDescAfterTxt)
    }
    private val countdownView by lazy {
        findViewById<CountdownView>(R.id.countdownView)
    }
    private val orderDescPreTxt by lazy {
        findViewById<TextView>(R.id.orderDescPreTxt)
    }
    private val orderStatusTxt by lazy {
        findViewById<TextView>(R.id.orderStatusTxt)
    }
    private val waitPayLayout by lazy {
        findViewById<View>(R.id.waitPayLayout)
    }
    private val deliverLayout by lazy {
        // Container around the map; initView hands it the scroll view.
        findViewById<MapContainer>(R.id.deliverLayout)
    }
    /**
     * The map view whose onCreate, onResume, onPause and onDestroy calls this activity forwards.
     */
    private val mAMap by lazy {
        findViewById<MapView>(R.id.mapView)
    }
    private val predictSendTimeTxtForDeliver by lazy {
        findViewById<TextView>(R.id.predictSendTimeTxtForDeliver)
    }
    private val modifyOrderBtn by lazy {
        findViewById<TextView>(R.id.modifyOrderBtn)
    }
    private val modifyRemarkBtn by lazy {
        findViewById<TextView>(R.id.modifyRemarkBtn)
    }
    private val cuiOrderBtn by lazy {
        findViewById<TextView>(R.id.cuiOrderBtn)
    }
    private val bottomLayout by lazy {
        findViewById<View>(R.id.bottomLayout)
    }
    private val orderInfoLayout by lazy {
        findViewById<View>(R.id.orderInfoLayout)
    }
    private val refundLayout by lazy {
        findViewById<View>(R.id.refundLayout)
    }
    private val refundCountdownView by lazy {
        findViewById<CountdownView>(R.id.refundCountdownView)
    }
    private val refundTimeTxt by lazy {
        findViewById<TextView>(R.id.refundTimeTxt)
    }
    private val refundInfoRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.refundInfoRecyclerView)
    }
    private val refundOrderNumTxt by lazy {
        findViewById<TextView>(R.id.refundOrderNumTxt)
    }
    private val refundOrderTimeTxt by lazy {
        findViewById<TextView>(R.id.refundOrderTimeTxt)
    }
    private val refundPriceTxt by lazy {
        findViewById<TextView>(R.id.refundPriceTxt)
    }
    private val refundReasonTxt by lazy {
        findViewById<TextView>(R.id.refundReasonTxt)
    }
    private val refundIntroTxt by lazy {
        findViewById<TextView>(R.id.refundIntroTxt)
    }
    private val refundTitleText by lazy {
        findViewById<TextView>(R.id.refundTitleText)
    }
    private val refundImageLayout by lazy {
        findViewById<LinearLayout>(R.id.refundImageLayout)
    }
    private val productLayout by lazy {
        findViewById<View>(R.id.productLayout)
    }
    private val cancleLayout by lazy {
        findViewById<View>(R.id.cancleLayout)
    }
    private val cancleReasonLayout by lazy {
        findViewById<View>(R.id.cancleReasonLayout)
    }
    private val cancleReasonTxt by lazy {
        findViewById<TextView>(R.id.cancleReasonTxt)
    }
    private val cancleRemarkTxt by lazy {
        findViewById<TextView>(R.id.cancleRemarkTxt)
    }
    /**
     * Constraint group that shows or hides the price rows together.
     */
    private val priceGroup by lazy {
        findViewById<Group>(R.id.priceGroup)
    }
    /**
     * Shared by several statuses; each branch sets its text, colour and click action.
     */
    private val buyBtn by lazy {
        findViewById<SuperButton>(R.id.buyBtn)
    }
    private val cancleBtn by lazy {
        findViewById<SuperButton>(R.id.cancleBtn)
    }
    private val cancle2Btn by lazy {
        findViewById<SuperButton>(R.id.cancle2Btn)
    }
    private val priceTxt by lazy {
        findViewById<TextView>(R.id.priceTxt)
    }
    private val productView by lazy {
        findViewById<View>(R.id.productView)
    }
    private val moreProductView by lazy {
        findViewById<View>(R.id.moreProductView)
    }
    private val singleProductView by lazy {
        findViewById<View>(R.id.singleProductView)
    }
    private val productImageView by lazy {
        findViewById<ImageView>(R.id.productImageView)
    }
    private val fooderTagIcon by lazy {
        findViewById<View>(R.id.fooderTagIcon)
    }
    private val nameTxt by lazy {
        findViewById<TextView>(R.id.nameTxt)
    }
    private val specTxt by lazy {
        findViewById<TextView>(R.id.specTxt)
    }
    private val countTxt by lazy {
        findViewById<TextView>(R.id.countTxt)
    }
    private val deLine by lazy {
        findViewById<View>(R.id.deLine)
    }
    private val deHandleLayout by lazy {
        findViewById<View>(R.id.deHandleLayout)
    }
    private val deliveyPersonLayout by lazy {
        findViewById<View>(R.id.deliveyPersonLayout)
    }
    private val deliveryAvatarImageView by lazy {
        findViewById<ImageView>(R.id.deliveryAvatarImageView)
    }
    private val deliveryUserNameTxt by lazy {
        findViewById<TextView>(R.id.deliveryUserNameTxt)
    }
    private val callDeliveryBtn by lazy {
        findViewById<View>(R.id.callDeliveryBtn)
    }
    private val completeLayout by lazy {
        findViewById<View>(R.id.completeLayout)
    }
    private val deliveryComAvatarImageView by lazy {
        findViewById<ImageView>(R.id.deliveryComAvatarImageView)
    }
    private val deliveryComUserNameTxt by lazy {
        findViewById<TextView>(R.id.deliveryComUserNameTxt)
    }
    private val lookImageDeliveryComBtn by lazy {
        findViewById<View>(R.id.lookImageDeliveryComBtn)
    }
    private val callDeliveryComBtn by lazy {
        findViewById<View>(R.id.callDeliveryComBtn)
    }
    private val couponView by lazy {
        findViewById<View>(R.id.couponView)
    }
    private val activityView by lazy {
        findViewById<View>(R.id.activityView)
    }
    private val activityPriceTxt by lazy {
        findViewById<TextView>(R.id.activityPriceTxt)
    }
    private val predictSendTimeLayout by lazy {
        findViewById<View>(R.id.predictSendTimeLayout)
    }

    override fun isHaveEventBus() = true
}
