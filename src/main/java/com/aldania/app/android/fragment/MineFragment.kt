/*
 * Shows the account page: a two-column staggered product list whose header holds the profile card,
 * order shortcuts, VIP offer, coupon strip and menu entries. initView wires views and click
 * handlers, then calls fetchPageInfo. fetchPageInfo fills the header from the login state and
 * several requests, all tagged with this fragment, then asks the refresh delegate to reload the
 * product list. Scrolling the list fades the toolbar background in over offsetHeight pixels. Every
 * resume after the first runs fetchPageInfo again, so the page picks up logins or changes made on
 * other screens.
 */
package com.aldania.app.android.fragment

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.allen.library.SuperButton
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingActivity
import com.aldania.app.android.activity.main.LimitDiscountActivity
import com.aldania.app.android.activity.main.MjDiscountActivity
import com.aldania.app.android.activity.main.NewProductActivity
import com.aldania.app.android.activity.main.VipZoneActivity
import com.aldania.app.android.activity.my.AboutActivity
import com.aldania.app.android.activity.my.BargainingRecordActivity
import com.aldania.app.android.activity.my.CustomerCenterActivity
import com.aldania.app.android.activity.my.JobActivity
import com.aldania.app.android.activity.my.JoinDistributorActivity
import com.aldania.app.android.activity.my.JoinSupplierActivity
import com.aldania.app.android.activity.my.MyAddressActivity
import com.aldania.app.android.activity.my.MyCollectActivity
import com.aldania.app.android.activity.my.MyCouponActivity
import com.aldania.app.android.activity.my.MyGradeActivity
import com.aldania.app.android.activity.my.MyOrdersActivity
import com.aldania.app.android.activity.my.MyProfileActivity
import com.aldania.app.android.activity.my.SettingActivity
import com.aldania.app.android.activity.my.VipCenterActivity
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.adapter.MineCouponAdapter
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.SignInDialog
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.FooderInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.SurplusNumInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.findViewById
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.getQuickAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show
import kotlin.math.roundToInt

/**
 * @description 我的界面
 */
class MineFragment : BaseLazyLoadFragment() {
    /**
     * These toolbar fields are looked up lazily in the fragment's own view, so they must first be
     * read in initView or later, once that view exists.
     */
    private val mineToolBar by lazy<LinearLayout> { findViewById(R.id.mineToolBar) }
    private val settingBtn by lazy<ImageView> { findViewById(R.id.settingBtn) }//设置
    private val serverBtn by lazy<ImageView> { findViewById(R.id.serverBtn) }//客服中心
    private val refreshLayout by lazy<SmartRefreshLayout> { findViewById(R.id.refreshLayout) }
    private val recyclerView by lazy<RecyclerView> { findViewById(R.id.recyclerView) }
    /**
     * Inflated with recyclerView only to get matching layout params and not attached; initView
     * hands it to the adapter as a header. All header fields below search inside this view, so
     * they resolve even before the header is shown.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.item_mine_header, recyclerView, false) }
    /**
     * True while the toolbar is in the fading range, false once the scroll has passed
     * offsetHeight; it lets scrollAlpha switch to opaque once per crossing instead of on every
     * scroll event.
     */
    private var isStatusWhiteText = true
    /**
     * Scroll distance in pixels over which the toolbar background goes from transparent to opaque;
     * compared with the list's total vertical scroll offset.
     */
    private val offsetHeight = 100f.dp

    companion object {
        /**
         * inflateLazy is set on the base class before the fragment is returned; its effect lies in
         * BaseLazyLoadFragment.
         */
        fun newInstance(): MineFragment {
            return MineFragment().apply {
                inflateLazy = true
            }
        }
    }

    private val bannerInJxsBtn by lazy { headerView.findViewById<ImageView>(R.id.bannerInJxsBtn) }
    private val aboutUsBtn by lazy { headerView.findViewById<TextView>(R.id.aboutUsBtn) }
    private val myHireBtn by lazy { headerView.findViewById<TextView>(R.id.myHireBtn) }

    private val myCollectBtn by lazy { headerView.findViewById<TextView>(R.id.myCollectBtn) }
    private val inJxsBtn by lazy { headerView.findViewById<TextView>(R.id.inJxsBtn) }
    private val kanJiaRecordBtn by lazy { headerView.findViewById<TextView>(R.id.kanJiaRecordBtn) }
    private val myGradeBtn by lazy { headerView.findViewById<TextView>(R.id.myGradeBtn) }
    private val myCouponBtn by lazy { headerView.findViewById<TextView>(R.id.myCouponBtn) }

    private val myAddressBtn by lazy { headerView.findViewById<TextView>(R.id.myAddressBtn) }//地址管理
    private val kanJiaBtn by lazy { headerView.findViewById<TextView>(R.id.kanJiaBtn) }
    private val foodBtn by lazy { headerView.findViewById<TextView>(R.id.foodBtn) }
    private val mjDiscountBtn by lazy { headerView.findViewById<TextView>(R.id.mjDiscountBtn) }
    private val newRecommendBtn by lazy { headerView.findViewById<TextView>(R.id.newRecommendBtn) }
    private val vipAreaBtn by lazy { headerView.findViewById<TextView>(R.id.vipAreaBtn) }
    private val limitDiscountBtn by lazy { headerView.findViewById<TextView>(R.id.limitDiscountBtn) }
    private val orderRefundBtn by lazy { headerView.findViewById<TextView>(R.id.orderRefundBtn) }
    private val orderCancleBtn by lazy { headerView.findViewById<TextView>(R.id.orderCancleBtn) }
    private val orderFinishBtn by lazy { headerView.findViewById<TextView>(R.id.orderFinishBtn) }
    private val waitDeleverBtn by lazy { headerView.findViewById<TextView>(R.id.waitDeleverBtn) }
    private val waitPayBtn by lazy { headerView.findViewById<TextView>(R.id.waitPayBtn) }

    private val openMessageTxt by lazy { headerView.findViewById<SuperButton>(R.id.openMessageTxt) }//开启消息提醒
    private val openMessageBtn by lazy { headerView.findViewById<TextView>(R.id.openMessageBtn) }//关闭消息提醒区域

    private val vipProductImageView by lazy { headerView.findViewById<ImageView>(R.id.vipProductImageView) }
    private val vipPriceTxt by lazy { headerView.findViewById<TextView>(R.id.vipPriceTxt) }//会员价格
    private val deliveDescTxt by lazy { headerView.findViewById<TextView>(R.id.deliveDescTxt) }//会员免费送次数
    private val openVipTxt by lazy { headerView.findViewById<SuperButton>(R.id.openVipTxt) }


    private val topMineLayout by lazy { headerView.findViewById<ConstraintLayout>(R.id.topMineLayout) }
    private val signBtn by lazy { headerView.findViewById<SuperButton>(R.id.signBtn) }//签到
    private val phoneTxt by lazy { headerView.findViewById<TextView>(R.id.phoneTxt) }
    private val nameTxt by lazy { headerView.findViewById<TextView>(R.id.nameTxt) }
    private val vipTypeTxt by lazy { headerView.findViewById<SuperButton>(R.id.vipTypeTxt) }
    private val avatarImage by lazy { headerView.findViewById<ImageView>(R.id.avatarImage) }
    private val loginGroup by lazy { headerView.findViewById<Group>(R.id.loginGroup) }
    private val loginBtn by lazy { headerView.findViewById<TextView>(R.id.loginBtn) }
    private val notifyMessageView by lazy { headerView.findViewById<View>(R.id.notifyMessageView) }//消息提醒区域View
    private val vipProductView by lazy { headerView.findViewById<View>(R.id.vipProductView) }//商品
    private val couponRecyclerView by lazy { headerView.findViewById<RecyclerView>(R.id.couponRecyclerView) }//优惠券领劵区域RecyclerView
    private val companyTypeIcon by lazy { headerView.findViewById<View>(R.id.companyTypeIcon) }//供应商icon

    /**
     * Created with this fragment on first use; initView binds it to the refresh layout and list,
     * and fetchPageInfo triggers a reload through it.
     */
    private val refreshLayoutDelegate by lazy {
        MineRefreshLoadMoreListener(this)
    }
    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: HomeProductAdapter
    override fun getLayoutId(): Int = R.layout.fragment_mine
    /**
     * Empty override: base-class calls to show a loading or empty view do nothing on this page.
     */
    override fun showLoadingView(wrapperView: View, emptyText: String, @DrawableRes emptyImageResId: Int) {

    }

    /**
     * Order matters: the adapter and header are set before the listeners, and fetchPageInfo runs
     * last so every view it fills is already bound.
     */
    override fun initView(view: View) {
        super.initView(view)
        UIStatusBarHelper.setStatusBarHeightWithPadding(mineToolBar)
        // Two columns, scrolling vertically; item heights may differ per column.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = HomeProductAdapter(lifecycle, true)
        recyclerView.adapter = mAdapter
        // The header must be added before data arrives; setHeaderAndEmpty(true) asks the adapter
        // to keep it shown along with its empty view.
        mAdapter.addHeaderView(headerView)
        mAdapter.setHeaderAndEmpty(true)
        // The toolbar's bottom edge is only known after layout, so the profile card's top margin
        // is set just before the first draw: toolbar bottom plus 8dp. With a bottom of 200px and
        // 8dp equal to 24px, topMargin becomes 224. The listener removes itself so it runs once;
        // if anything throws, it stays registered and tries again on the next draw. Returning true
        // lets that draw proceed.
        mineToolBar.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                try {
                    (topMineLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin = mineToolBar.bottom + 8.dp
                    mineToolBar.viewTreeObserver.removeOnPreDrawListener(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        })
        // Start with a fully transparent toolbar background, matching a scroll offset of 0.
        setTitleBackgroud(0, 0)
        // The total offset is used rather than dy, so the alpha follows the list's absolute
        // position, not the direction of the last scroll.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                scrollAlpha(view.computeVerticalScrollOffset())
            }
        })
        refreshLayoutDelegate.init(refreshLayout, recyclerView)

        // UserManager.toLogin returns true when the user must log in first, and the handler then
        // stops. The about, hiring, new product, full-reduction, bargaining, sign-in and
        // certificate icon entries skip this check.
        myAddressBtn.onClick {
            if (UserManager.toLogin(requireContext())) return@onClick
            MyAddressActivity.start(requireActivity())
        }
        // Opens the sign-in dialog without a login check; the dialog is destroyed when dismissed.
        signBtn.onClick {
            XPopup.Builder(requireContext()).isDestroyOnDismiss(true).asCustom(SignInDialog(requireContext())).show()
        }//签到
        openVipTxt.onClick {
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), VipCenterActivity::class)
        }//开通会员
        topMineLayout.onClick {//个人信息topMineLayout
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), MyProfileActivity::class)
        }
        waitPayBtn.onClick {//待支付
            if (UserManager.toLogin(requireContext())) return@onClick
            MyOrdersActivity.start(requireContext(), Constants.OrderStatus.pending_payment)
        }
        waitDeleverBtn.onClick {//待发货
            if (UserManager.toLogin(requireContext())) return@onClick
            MyOrdersActivity.start(requireContext(), Constants.OrderStatus.wait_delivery)
        }
        orderFinishBtn.onClick {//已完成
            if (UserManager.toLogin(requireContext())) return@onClick
            MyOrdersActivity.start(requireContext(), Constants.OrderStatus.fininshed)
        }
        orderCancleBtn.onClick {//已取消
            if (UserManager.toLogin(requireContext())) return@onClick
            MyOrdersActivity.start(requireContext(), Constants.OrderStatus.cancled)
        }
        orderRefundBtn.onClick {//服务退款
            if (UserManager.toLogin(requireContext())) return@onClick
            MyOrdersActivity.start(requireContext(), Constants.OrderStatus.refund)
        }
        // Visibility is decided once here from UserManager; later resumes do not re-evaluate it.
        serverBtn.show(UserManager.isShowCustomerService())
        serverBtn.onClick {//客服中心
            if (UserManager.toLogin(requireContext())) return@onClick
            CustomerCenterActivity.start(requireContext())
        }
        settingBtn.onClick {
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), SettingActivity::class)
        }//设置
        aboutUsBtn.onClick {//关于我们
            ActivityMessenger.startActivity(requireContext(), AboutActivity::class)
        }
        myGradeBtn.onClick {//我的等级
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), MyGradeActivity::class)
        }
        myCouponBtn.onClick {//我的优惠券
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), MyCouponActivity::class)
        }
        limitDiscountBtn.onClick {//限时折扣
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), LimitDiscountActivity::class)
        }
        vipAreaBtn.onClick {//会员专区
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), VipZoneActivity::class)
        }
        newRecommendBtn.onClick {//新品推荐
            ActivityMessenger.startActivity(requireContext(), NewProductActivity::class)
        }
        mjDiscountBtn.onClick {//满减活动
            ActivityMessenger.startActivity(requireContext(), MjDiscountActivity::class)
        }
        kanJiaBtn.onClick {//砍价专属
            ActivityMessenger.startActivity(requireContext(), BargainingActivity::class)
        }
        kanJiaRecordBtn.onClick {//砍价记录
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), BargainingRecordActivity::class)
        }
        inJxsBtn.onClick {//经销商经盟加入
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), JoinDistributorActivity::class)
        }
        bannerInJxsBtn.onClick {//banner 供应商加入
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), JoinSupplierActivity::class)
        }
        myCollectBtn.onClick {//我的收藏
            if (UserManager.toLogin(requireContext())) return@onClick
            ActivityMessenger.startActivity(requireContext(), MyCollectActivity::class)
        }
        myHireBtn.onClick {//我的招聘
            ActivityMessenger.startActivity(requireContext(), JobActivity::class)
        }
        // Same request as companyTypeIcon below, but with join set to true; JoinFooderCallback
        // decides what to open from the certificate detail and this flag.
        foodBtn.onClick {//供应商入驻
            if (UserManager.toLogin(requireContext())) return@onClick
            startJoinFooder(true)
        }

        // The notification area starts hidden. After the permission request, openMessageTxt shows
        // it again only if the permission is still not granted, and openMessageBtn hides it.
        notifyMessageView.show(false)
        openMessageTxt.onClick {
            //申请通知权限,未授权时继续显示消息提醒区域
            XXPermissions.with(requireContext()).permission("android.permission.NOTIFICATION_SERVICE").request { list, b ->
                notifyMessageView.show(!XXPermissions.isGranted(requireContext(), "android.permission.NOTIFICATION_SERVICE"))
            }
        }
        openMessageBtn.onClick {
            notifyMessageView.visibility = View.GONE
        }
        // Horizontal strip of coupons that can be bought; its data comes from the coupon request
        // in fetchPageInfo.
        couponRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val adapter = MineCouponAdapter()
        // A child click on a coupon posts its id to create an order for it; PayOrderCallback
        // handles the result. A position with no item ends the handler without a request.
        adapter.setOnItemChildClickListener { _, _, position ->
            val coupon = adapter.getItem(position) ?: return@setOnItemChildClickListener
            OkGo.post<LzyResponse<PayOrderDto>>("http://203.0.113.1:8585/app/coupon/order/create")
                .paramEx(mapOf("id" to coupon.id))
                .tag(this)
                .execute(PayOrderCallback(this, requireActivity()))
        }
        couponRecyclerView.adapter = adapter
        companyTypeIcon.onClick {
            startJoinFooder(false)
        }
        // Stays hidden until the coupon request returns a non-empty list.
        couponRecyclerView.show(false)
        // First fill of the page; later fills come from onFragmentResume.
        fetchPageInfo()
    }

    /**
     * Fetches the enterprise certificate detail and passes it to JoinFooderCallback together with
     * join and the activity: true from the supplier entry, false from the certificate icon.
     */
    private fun startJoinFooder(join: Boolean) {
        OkGo.get<LzyResponse<FooderInfo>>("http://203.0.113.1:8585/app/enterprise/certificate/detail").tag(this)
            .execute(JoinFooderCallback(this, join, requireActivity()))
    }

    /**
     * Reads only the user state held locally by UserManager, with no request. When logged in it
     * shows the login group, hides the login button and fills the avatar, name, masked phone and
     * VIP badge. The certificate icon shows only when the certificate flag equals the success
     * status. When logged out it resets to the default avatar and hides the badge and icon.
     */
    private fun loadUserInfo() {
        val isLogin = UserManager.isLogin()
        if (isLogin) {
            loginGroup.visibility = View.VISIBLE
            loginBtn.visibility = View.GONE
            val userInfo = UserManager.userInfo()
            vipTypeTxt.show(userInfo.isVip)
            avatarImage.showImage(userInfo.avatar, R.mipmap.ic_user_default_icon)
            nameTxt.text = Common.parseEmpty(userInfo.nickname)
            phoneTxt.text = Common.maskPhone(userInfo.phone)
            companyTypeIcon.show(userInfo.enterpriseCertificateFlag == Constants.FooderAuditStatus.success)
        } else {
            vipTypeTxt.visibility = View.GONE
            loginGroup.visibility = View.GONE
            loginBtn.visibility = View.VISIBLE
            avatarImage.setImageResource(R.mipmap.ic_user_default_icon)
            companyTypeIcon.show(false)
        }
    }

    /**
     * Header data is drawn first from the cached user, then redrawn when saveAndGet calls back.
     * Sign, free delivery and coupon requests run only when logged in; the VIP recommendation and
     * list reload always run. Every request is tagged with this fragment, and each success
     * callback writes straight into the header views.
     */
    override fun fetchPageInfo() {
        loadUserInfo()
        if (UserManager.isLogin()) {

            // Gives the cached user to UserManager.saveAndGet; the callback redraws the header
            // with whatever user state it leaves behind.
            UserManager.saveAndGet(this, UserManager.userInfo()) {
                loadUserInfo()
            }

            // A null result counts as not signed in, so the button reads 签到.
            OkGo.get<LzyResponse<Boolean>>("http://203.0.113.1:8585/app/sign/isSignin").tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        val isSign = response.data ?: false
                        signBtn.text = if (isSign) "已签到" else "签到"
                    }
                })

            // Builds the text 每月可享{total}次, a line break, then 剩余{surplus}/{total}. The color and
            // 1.66 size setting follow the first two numbers only, and a missing field gives "0"
            // as the fallback. With a total of 4 and 1 left, it reads 每月可享4次 / 剩余1/4 with 4 and 1
            // enlarged in red.
            OkGo.get<LzyResponse<SurplusNumInfo>>("http://203.0.113.1:8585/user/member/freeDelivery/surplusNum").tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<SurplusNumInfo>>(false) {
                    override fun onCallSuccess(response: LzyResponse<SurplusNumInfo>) {
                        deliveDescTxt.text = ComplexSpannableStringUtils.getBuilder("每月可享")
                            .append(Common.parseEmpty(response.data?.totalNum, "0"))
                            .setForegroundColor(ContextCompat.getColor(requireContext(), R.color.c_fd3f3f))
                            .setProportion(1.66f)
                            .append("次\n剩余")
                            .append(Common.parseEmpty(response.data?.surplusNum, "0"))
                            .setForegroundColor(ContextCompat.getColor(requireContext(), R.color.c_fd3f3f))
                            .setProportion(1.66f)
                            .append("/")
                            .append(Common.parseEmpty(response.data?.totalNum, "0")).create()
                    }
                })
            // A null or empty list hides the strip. Otherwise the strip is shown and the list goes
            // to whatever quick adapter the strip holds, which initView set to MineCouponAdapter.
            OkGo.get<LzyResponse<List<CouponDto>>>("http://203.0.113.1:8585/app/coupon/storeCoupon/canBuyList")
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>>>(false) {
                    override fun onCallSuccess(response: LzyResponse<List<CouponDto>>) {
                        if (response.data.isNullOrEmpty()) couponRecyclerView.show(false) else {
                            couponRecyclerView.show(true)
                            couponRecyclerView.getQuickAdapter()?.setNewData(response.data)
                        }
                    }
                })
        } else {
            // Logged out: only the coupon strip is hidden; the sign button and free-delivery text
            // keep whatever they last showed.
            couponRecyclerView.show(false)
        }

        // Only the first recommended product is used; with no item the image gets null and the
        // price shows the "0" fallback.
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.1:8585/app/product/memberArea/recommend").tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    val info = response.data.safeGet(0)
                    vipProductImageView.showImage(info?.image)
                    vipPriceTxt.text = String.format("￥%s", Common.parseEmpty(info?.price, "0"))
                    // The click handler is replaced on each response. It does nothing when there
                    // was no product, and otherwise opens the VIP zone rather than the product
                    // itself.
                    vipProductView.onClick {
                        if (info == null) return@onClick
                        ActivityMessenger.startActivity(this@MineFragment.requireContext(), VipZoneActivity::class)
                    }
                }
            })
        // Reloads the product list through the delegate, after the header requests have been sent.
        refreshLayoutDelegate.requestRefresh(false)

    }

    /**
     * Inside offsetHeight the alpha grows linearly from 0 to 255. With offsetHeight at 300px and a
     * scroll of 150px, 150/300*255 = 127.5 rounds to 128. Past offsetHeight the background is made
     * opaque once, and the flag then makes further calls return at once until the list scrolls
     * back into range. Math.abs keeps a negative offset from giving a negative alpha.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            val alpha = (Math.abs(scrollY).toFloat() / offsetHeight * 0xFF).roundToInt()
            setTitleBackgroud(0, alpha)
            if (!isStatusWhiteText) {
                isStatusWhiteText = true

            }
        } else {
            if (!isStatusWhiteText) {
                return
            }
            setTitleBackgroud(1, 0)
            isStatusWhiteText = false
        }
    }

    /**
     * @param mode 0 按 alpha 设置背景透明度 1 背景不透明
     */
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        // mutate() gives this toolbar its own drawable state, so the alpha change does not reach
        // other views using the same background resource. Any mode other than 0 ignores alpha and
        // sets full opacity.
        if (mode == 0) {
            mineToolBar.background.mutate().alpha = alpha
        } else {
            mineToolBar.background.mutate().alpha = 0xFF
        }
    }

    private fun <T : View> findHeaderViewById(id: Int): T {
        return headerView.findViewById(id)
    }

    /**
     * The first resume is skipped because initView has already called fetchPageInfo; every later
     * resume refetches the header data and reloads the list.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        if (!firstResume) {
            fetchPageInfo()
        }
    }
}
