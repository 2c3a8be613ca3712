/*
 * Shows the membership screen: a header with the user's profile and membership state, selectable
 * membership plans, a paid-order button gated by an agreement checkbox, and a paged two-column
 * list of member-area products below. Pull-to-refresh and paging go through refreshLayoutDelegate,
 * whose first page also calls fetchPageInfo to reload the plans, the recommended products and the
 * header. The plan list is shown twice, in an expanded and a collapsed adapter that share one
 * click listener, so both hold the same selected position. Scrolling the product list fades the
 * toolbar background in as the list moves away from the top.
 */
package com.aldania.app.android.activity.my

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.toast.Toaster
import com.littlejerk.rvdivider.builder.XGridBuilder
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.PayOrderActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.adapter.VipProductBigAdapter
import com.aldania.app.android.adapter.VipProductSmallAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.constant.Protocol
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.VipProductDto
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.NoRefCopySpan
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.getQuickAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * 会员中心
 */
class VipCenterActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_vip_center

    /**
     * Inflated against recyclerView for its layout params but not attached, because
     * mAdapter.addHeaderView attaches it; the header fields below look up their views inside it.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.item_vip_center_header, recyclerView, false)
    }
    private val vipTypeTxt by lazy { findHeaderViewById<SuperButton>(R.id.vipTypeTxt) }
    private val nameTxt by lazy { findHeaderViewById<TextView>(R.id.nameTxt) }
    private val avatarImage by lazy { findHeaderViewById<ImageView>(R.id.avatarImage) }
    private val introTxt by lazy { findHeaderViewById<TextView>(R.id.introTxt) }
    /**
     * Slots for up to three recommended products; fetchPageInfo fills each slot by index and hides
     * any slot without data.
     */
    private val topProductViews by lazy {
        listOf<View>(
            findViewById(R.id.productView1),
            findViewById(R.id.productView2),
            findViewById(R.id.productView3)
        )
    }
    private val agreementCheckBox by lazy { findViewById<CheckBox>(R.id.agreementCheckBox) }
    private val okBtn by lazy { findViewById<SuperButton>(R.id.okBtn) }
    private val expandPriceLayout by lazy { findViewById<RecyclerView>(R.id.expandPriceLayout) }
    private val unExpandPriceLayout by lazy { findViewById<RecyclerView>(R.id.unExpandPriceLayout) }
    private val expandHeaderView by lazy { findViewById<LinearLayout>(R.id.expandHeaderView) }
    private val arrowTxt by lazy { findViewById<TextView>(R.id.arrowTxt) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private lateinit var mAdapter: HomeProductAdapter
    /**
     * Supplies pages for the product list; loadPage reports results through actionSuccess or
     * actionError with the page number it was asked for.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@VipCenterActivity)
            }

            override fun loadPage(
                page: Int, actionSuccess: (Int, List<Any?>) -> Unit,
                actionError: (Int, String?) -> Unit
            ) {
                // Page 1 means first load or pull-to-refresh, so the plans, recommendations and
                // user header are refreshed along with the list.
                if (page == 1) {
                    fetchPageInfo()
                }
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.1:8585/app/product/memberArea/normal")
                    .tag(this@VipCenterActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            actionSuccess(page, response.data)
                        }

                        // The base handler runs first, then the page failure is reported so the
                        // delegate can handle that page.
                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }

    /**
     * Starts true and becomes false once the toolbar is fully opaque; scrollAlpha uses it to set
     * full opacity only once while scrolled past offsetHeight.
     */
    private var isStatusWhiteText = true
    private val offsetHeight = 100f.dp

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("会员")
        toolbar.setBackgroundColor(Color.parseColor("#FDE5DB"))

        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = HomeProductAdapter(lifecycle, true)
        recyclerView.bindAdapter(mAdapter)
        mAdapter.addHeaderView(headerView)
        mAdapter.setHeaderAndEmpty(true)

        // The distance is a running sum of every dy since the list was created, so it tracks how
        // far the list sits from its top.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var totalScrolledDistance = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalScrolledDistance += dy
                scrollAlpha(totalScrolledDistance)
            }
        })
        // The toolbar starts fully transparent over the header and is faded in by scrollAlpha.
        setTitleBackgroud(0)
        // isActivated holds the expanded state: when activated, the big-card list is shown and the
        // small one hidden, and a second click reverses this.
        expandHeaderView.setOnClickListener {
            expandHeaderView.isActivated = !expandHeaderView.isActivated
            if (expandHeaderView.isActivated) {
                arrowTxt.text = "收起"
                unExpandPriceLayout.visibility = View.GONE
                expandPriceLayout.visibility = View.VISIBLE
            } else {
                arrowTxt.text = "展开"
                unExpandPriceLayout.visibility = View.VISIBLE
                expandPriceLayout.visibility = View.GONE
            }
        }
        val productExpandAdapter = VipProductBigAdapter()
        val unExpandAdapter = VipProductSmallAdapter()
        // Passing the clicked position to both adapters keeps the selection the same whichever
        // list is visible.
        val itemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            productExpandAdapter.putIndex(position)
            unExpandAdapter.putIndex(position)
        }
        productExpandAdapter.onItemClickListener = itemClickListener
        unExpandAdapter.onItemClickListener = itemClickListener
        expandPriceLayout.addItemDecoration(XGridBuilder(this).setSpacing(12f).build())
        unExpandPriceLayout.addItemDecoration(XGridBuilder(this).setSpacing(12f).build())
        productExpandAdapter.bindToRecyclerView(expandPriceLayout)
        unExpandAdapter.bindToRecyclerView(unExpandPriceLayout)
        agreementCheckBox.movementMethod = LinkMovementMethod()
        agreementCheckBox.text = ComplexSpannableStringUtils.getBuilder("开通前请阅读")
            .append("《会员服务协议》")
            .setClickSpan(
                NoRefCopySpan(
                    color = ContextCompat.getColor(this, R.color.c_fd3f3f)
                ) { Protocol.vipAgreement.toWeb(this) }
            )
            .create()
        refreshLayoutDelegate.init(refreshLayout, recyclerView, false)

        // Checks run in order: agreement first, then a chosen plan, and only then is the order
        // created.
        okBtn.onClick {
            if (!agreementCheckBox.isChecked) {
                Toaster.show("请阅读并同意会员服务协议")
                return@onClick
            }
            // Only the expanded adapter is queried; this works because the shared click listener
            // marks the same position in both adapters.
            val currentPrice = productExpandAdapter.getChoose()
            if (currentPrice == null) {
                Toaster.show("请选择会员卡片")
                return@onClick
            }
            OkGo.post<LzyResponse<PayOrderDto>>("http://203.0.113.1:8585/user/member/order/create")
                .paramEx(mapOf("id" to currentPrice.id))
                .tag(this@VipCenterActivity)
                .execute(object : SimpleHttpCallback<LzyResponse<PayOrderDto>>(activity = this@VipCenterActivity) {
                    // A successful call may still carry no order, in which case the server message
                    // is shown, or a generic failure text when there is none.
                    override fun onCallSuccess(response: LzyResponse<PayOrderDto>) {
                        val dto = response.data
                        if (dto == null) {
                            Toaster.show(response.msg ?: "生成订单失败")
                            return
                        }
                        // The order is marked as a membership payment before it is handed to the
                        // payment screen.
                        dto.payType = Constants.PayType.VIP
                        PayOrderActivity.start(this@VipCenterActivity,dto)
                    }
                })
        }
    }

    /**
     * Starts the plan request and the recommendation request without waiting on each other, then
     * fills the user header.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<VipProductDto>>>("http://203.0.113.1:8585/user/member/canBuyList")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<VipProductDto>>>() {
                // Both adapters receive the same plan list, so positions line up for the shared
                // selection.
                override fun onCallSuccess(response: LzyResponse<List<VipProductDto>>) {
                    (expandPriceLayout.getQuickAdapter() as? VipProductBigAdapter)?.setNewData(response.data)
                    (unExpandPriceLayout.getQuickAdapter() as? VipProductSmallAdapter)?.setNewData(response.data)
                }
            })
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.1:8585/app/product/memberArea/recommend")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    // Example: if two products come back, slots 0 and 1 are filled and shown, and
                    // slot 2 is hidden because no item exists at index 2.
                    topProductViews.forEachIndexed { index, view ->
                        val data = response.data.safeGet(index)
                        if (data == null) {
                            view.visibility = View.GONE
                            return@forEachIndexed
                        }
                        showImage(view.findViewById<ImageView>(R.id.productImage), data.image)
                        // "0" is passed as the fallback to Common.parseEmpty for the price.
                        view.findViewById<TextView>(R.id.priceTxt).text =
                            "￥%s".format(Common.parseEmpty(data.price, "0"))
                        view.onClick { ProductDetailActivity.start(this@VipCenterActivity, data.productId()) }
                        view.visibility = View.VISIBLE
                    }
                }
            })
        // The header is drawn from the cached user first, then drawn again when
        // UserManager.saveAndGet invokes its callback.
        loadUserInfo()
        UserManager.saveAndGet(this, UserManager.userInfo()) { loadUserInfo() }
    }

    override fun showLoadingView(wrapperView: View, emptyText: String) {

    }

    /**
     * Fills the header from UserManager.userInfo(): the nickname, the avatar with a default icon,
     * and a badge shown only for members. Members see their expiry date and others see a prompt to
     * join.
     */
    private fun loadUserInfo() {
        UserManager.userInfo().run {
            nameTxt.text = Common.parseEmpty(nickname)
            showImage(avatarImage, avatar, R.mipmap.ic_user_default_icon)
            vipTypeTxt.show(isVip)
            introTxt.text = if (isVip) {
                "尊贵的会员您好(%s到期)".format(Common.parseEmpty(memberExpireDate))
            } else {
                "开通会员享价格优惠与折扣"
            }
        }
    }

    /**
     * Inside offsetHeight, alpha grows in proportion to scrollY: with an offsetHeight of 300 px, a
     * scrollY of 150 gives 150 / 300 × 255 = 127.5, rounded to 128. Past offsetHeight, alpha is
     * set to 255 once and the flag blocks repeat calls until the list returns within range.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            setTitleBackgroud((scrollY.absoluteValue / offsetHeight.toFloat() * 255).roundToInt())
            if (!isStatusWhiteText) isStatusWhiteText = true
        } else {
            if (!isStatusWhiteText) return
            setTitleBackgroud()
            isStatusWhiteText = false
        }
    }

    /**
     * mutate() lets the alpha change apply to this toolbar's drawable without sharing state with
     * other uses of the same drawable.
     */
    private fun setTitleBackgroud(alpha: Int = 255) {
        toolbar.background.mutate().alpha = alpha
    }

    /**
     * The generic return type lets each caller pick the view type at the call site.
     */
    private fun <T : View?> findHeaderViewById(@IdRes viewId: Int): T = headerView.findViewById(viewId)
}
