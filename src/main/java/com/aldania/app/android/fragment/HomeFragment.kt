/*
 * Home tab of the shopping app: a collapsing header with banner, category grid, promotional
 * sections and hot keywords, above a tabbed pager of inner product lists. initView wires the views
 * and clicks, then fetchPageInfo fires a batch of independent GET requests, each tagged with this
 * fragment, whose callbacks each fill only their own section. fetchNewUserProducts and
 * fetchWhenVisiable add the parts that depend on login. The title bar fades in as the app bar
 * collapses, and a 30-second delivery poll runs only between onFragmentResume and onFragmentPause.
 * Address changes from UserManager refresh the community label until onDestroy unregisters the
 * listener.
 */
package com.aldania.app.android.fragment

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.allen.library.SuperButton
import com.amap.api.maps2d.MapView
import com.google.android.material.appbar.AppBarLayout
import com.lihang.ShadowLayout
import com.lzy.okgo.OkGo
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.helper.FxScopeHelper
import com.petterp.floatingx.listener.control.IFxScopeControl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stx.xmarqueeview.XMarqueeView
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingActivity
import com.aldania.app.android.activity.main.LimitDiscountActivity
import com.aldania.app.android.activity.main.LocationActivity
import com.aldania.app.android.activity.main.MjDiscountActivity
import com.aldania.app.android.activity.main.NewProductActivity
import com.aldania.app.android.activity.main.SearchActivity
import com.aldania.app.android.activity.main.VipZoneActivity
import com.aldania.app.android.activity.my.MessageCenterActivity
import com.aldania.app.android.activity.product.NewbornZoneActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.adapter.HomeBannerAdapter
import com.aldania.app.android.adapter.HomeCategoryAdapter
import com.aldania.app.android.adapter.HomeLimitDiscountVerticalAdapter
import com.aldania.app.android.adapter.HomeNewUserProductAdapter
import com.aldania.app.android.adapter.HomeSmallCategoryAdapter
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.HomeTabEntity
import com.aldania.app.android.entity.LimitDiscountTabEntity
import com.aldania.app.android.entity.LoginEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.DeliveryInfo
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.MapUtil
import com.aldania.app.android.manager.OnDataChangeListener
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.RxThreadUtils
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.findViewById
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.getDp2px
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.util.textPlaceHolder
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.view.getQuickAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.count.CountdownView
import com.aldania.app.android.view.layout.dp
import com.zhpan.bannerview.BannerViewPager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Acts as its own pull-to-refresh listener and as an address-change listener. Every view property
 * is a lazy lookup, so it must first be read after the layout exists, which initView is the first
 * to do.
 */
class HomeFragment : BaseLazyLoadFragment(), OnRefreshListener,
    OnDataChangeListener<AddressDto> {

    /**
     * Each lazy view property resolves its id once on first access and then reuses the cached
     * reference for the life of the fragment instance.
     */
    private val refreshLayout by lazy{
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    }
    private val homeTitleLayout by lazy{
        findViewById<LinearLayout>(R.id.homeTitleLayout)
    }
    private val searchBtn by lazy{
        findViewById<TextView>(R.id.searchBtn)
    }
    private val alertBtn by lazy{
        findViewById<ImageView>(R.id.alertBtn)
    }
    private val communityBtn by lazy{
        findViewById<TextView>(R.id.communityBtn)
    }
    private val container by lazy{
        findViewById<ViewGroup>(R.id.container)
    }
    private val kjhdImage2 by lazy{
        findViewById<ImageView>(R.id.kjhdImage2)
    }
    private val kjhdImage1 by lazy{
        findViewById<ImageView>(R.id.kjhdImage1)
    }
    private val mjyhTxt2 by lazy{
        findViewById<TextView>(R.id.mjyhTxt2)
    }
    private val mjyhTxt1 by lazy{
        findViewById<TextView>(R.id.mjyhTxt1)
    }
    private val mjyhImage2 by lazy{
        findViewById<ImageView>(R.id.mjyhImage2)
    }
    private val mjyhImage1 by lazy{
        findViewById<ImageView>(R.id.mjyhImage1)
    }
    private val mjyhHeaderLayout by lazy{
        findViewById<LinearLayout>(R.id.mjyhHeaderLayout)
    }
    private val mjDiscountView by lazy{
        findViewById<View>(R.id.mjDiscountView)
    }
    private val newBottom1Image by lazy{
        findViewById<ImageView>(R.id.newBottom1Image)
    }
    private val newBottom2Image by lazy{
        findViewById<ImageView>(R.id.newBottom2Image)
    }
    private val newBottom3Image by lazy{
        findViewById<ImageView>(R.id.newBottom3Image)
    }
    private val newTopImage by lazy{
        findViewById<ImageView>(R.id.newTopImage)
    }
    private val newHeaderLayout by lazy{
        findViewById<LinearLayout>(R.id.newHeaderLayout)
    }
    private val newRecommendView by lazy{
        findViewById<View>(R.id.newRecommendView)
    }
    private val vipRank4View by lazy{
        findViewById<ShadowLayout>(R.id.vipRank4View)
    }
    private val vipRank4Image by lazy{
        findViewById<ImageView>(R.id.vipRank4Image)
    }
    private val vipRank3View by lazy{
        findViewById<ShadowLayout>(R.id.vipRank3View)
    }
    private val vipRank3Image by lazy{
        findViewById<ImageView>(R.id.vipRank3Image)
    }
    private val vipRank2View by lazy{
        findViewById<ShadowLayout>(R.id.vipRank2View)
    }
    private val vipRank2Image by lazy{
        findViewById<ImageView>(R.id.vipRank2Image)
    }
    private val vipRank1View by lazy{
        findViewById<ShadowLayout>(R.id.vipRank1View)
    }
    private val vipRank1Image by lazy{
        findViewById<ImageView>(R.id.vipRank1Image)
    }
    private val vipRankHeaderLayout by lazy{
        findViewById<LinearLayout>(R.id.vipRankHeaderLayout)
    }
    private val vipAreaView by lazy{
        findViewById<View>(R.id.vipAreaView)
    }
    /**
     * The limit-discount views are internal rather than private, so the callback objects that are
     * handed this fragment can reach them.
     */
    internal val limitDiscountLayout by lazy{
        findViewById<ShadowLayout>(R.id.limitDiscountLayout)
    }
    internal val limitDiscountBannerViewPager by lazy{
        findViewById<XMarqueeView>(R.id.limitDiscountBannerViewPager)
    }
    internal val countdownView by lazy{
        findViewById<CountdownView>(R.id.countdownView)
    }
    private val activityRecyclerView by lazy{
        findViewById<RecyclerView>(R.id.activityRecyclerView)
    }
    private val categoryRecyclerView by lazy{
        findViewById<RecyclerView>(R.id.categoryRecyclerView)
    }
    private val bannerLayout by lazy{
        findViewById<ShadowLayout>(R.id.bannerLayout)
    }
    private val bannerViewPager by lazy{
        findViewById<BannerViewPager<BannerDto>>(R.id.bannerViewPager)
    }
    private val hotSearchLayout by lazy{
        findViewById<LinearLayout>(R.id.hotSearchLayout)
    }
    private val newUserLayout by lazy{
        findViewById<View>(R.id.newUserLayout)
    }
    private val newUserMoreBtn by lazy{
        findViewById<View>(R.id.newUserMoreBtn)
    }
    private val newUserProductRecyclerView by lazy{
        findViewById<RecyclerView>(R.id.newUserProductRecyclerView)
    }
    private val newUserCouponLayout by lazy{
        findViewById<View>(R.id.newUserCouponLayout)
    }
    private val newUserCouponPriceTxt by lazy{
        findViewById<TextView>(R.id.newUserCouponPriceTxt)
    }
    private val newUserGroup by lazy{
        findViewById<Group>(R.id.newUserGroup)
    }
    /**
     * Delivery views are internal for the same reason; startOrderInterval hides deliveLayout when
     * nobody is logged in.
     */
    internal val deliveLayout by lazy{
        findViewById<View>(R.id.deliveLayout)
    }
    private val bottomPager by lazy{
        findViewById<ViewPager>(R.id.bottomPager)
    }
    private val appBarLayout by lazy{
        findViewById<AppBarLayout>(R.id.appBarLayout)
    }
    private val magicIndicator by lazy{
        findViewById<MagicIndicator>(R.id.magicIndicator)
    }
    private val kjhdTitleView by lazy{
        findViewById<View>(R.id.kjhdTitleView)
    }
    private val bargainingView by lazy{
        findViewById<View>(R.id.bargainingView)
    }
    private val newUserHeaderView by lazy{
        findViewById<View>(R.id.newUserHeaderView)
    }
    private val limitDiscountTitleView by lazy{
        findViewById<View>(R.id.limitDiscountTitleView)
    }
    private val couponNameText by lazy{
        findViewById<TextView>(R.id.couponNameText)
    }
    private val couponTypeText by lazy{
        findViewById<SuperButton>(R.id.couponTypeText)
    }

    private val mAMap by lazy {
        findViewById<MapView>(R.id.mapView)
    }
    internal val deliveStatusTxt by lazy {
        findViewById<TextView>(R.id.deliveStatusTxt)
    }
    private val kjhdItemView1 by lazy {
        findViewById<View>(R.id.kjhdItemView1)
    }
    private val kjhdItemView2 by lazy {
        findViewById<View>(R.id.kjhdItemView2)
    }
    /**
     * Built on first use around the map view and this fragment's inflater.
     */
    internal val mapUtil by lazy {
        MapUtil(mAMap, layoutInflater)
    }

    /**
     * Mirrors exactly what was last given to bannerViewPager, because the page click listener
     * looks banners up in this list by page position.
     */
    private val bannerList = ArrayList<BannerDto>()
    /**
     * Built once with no synchronization, which is enough because the code here only reads it on
     * the main thread. It attaches the floating layout to contentFrameLayout, and its clicks go to
     * FloatViewClickListener with this fragment.
     */
    private val floatViewFx: IFxScopeControl by lazy(LazyThreadSafetyMode.NONE){
        FxScopeHelper.Builder().apply {
            setLayout(R.layout.item_home_floating)
            setGravity(FxGravity.RIGHT_OR_CENTER)
            setOnClickListener(clickListener = FloatViewClickListener(this@HomeFragment))
        }.build().toControl(findViewById<ViewGroup>(R.id.contentFrameLayout))
    }
    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var limitDiscountAdapter : HomeLimitDiscountVerticalAdapter
    /**
     * Each inner list is one group of products. The adapter is given this same list object, so any
     * update must change this instance, not replace it.
     */
    private val limitDiscountData: MutableList<MutableList<ProductInfo>> = mutableListOf()

    /**
     * In dp; initView converts it to pixels for the title padding and the hot-search margin.
     */
    private val homeTitleHeight = 84
    private var isStatusWhiteText = true // 记录状态栏的颜色
    /**
     * Example: at a density of 3 this is 300 px, so the title is fully opaque after 300 px of
     * collapse.
     */
    private val offsetHeight = getDp(100f) // 滑动距离达到该值时标题栏完全不透明
    /**
     * Non-null only while the delivery poll is running.
     */
    private var orderDisposable: Disposable? = null
    /**
     * Stays null until initMagicIndicator runs, which is why onRefresh reaches it through a safe
     * call.
     */
    private var bottomFragments: List<HomeInnerListFragment>? = null

    /**
     * The list order fixes both the pager page index and the tab index. Each entry's productType
     * is passed to the inner list fragment at that position.
     */
    private val tabTitles = listOf<HomeTabEntity>(
        HomeTabEntity("热门商品", "好货专区", Constants.ProductType.i_like),
        HomeTabEntity("限时折扣", "超值优惠", Constants.ProductType.limitDiscount),
        HomeTabEntity("会员专区", "专享折扣", Constants.ProductType.vip),
        HomeTabEntity("新品上新", "卓越品质", Constants.ProductType.newProduct),
        HomeTabEntity("满减优惠", "满额立减", Constants.ProductType.discount),
        HomeTabEntity("砍价活动", "火热开启", Constants.ProductType.bargain),
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Order matters: views and adapters are set up before initMagicIndicator creates the pager.
     * The float view is shown and the first data fetch and address label follow. The address
     * listener is registered last and removed again in onDestroy.
     */
    override fun initView(view: View) {
        super.initView(view)
        // The title layout gets top padding for the status bar. The hot-search row must start
        // below the padded title, so its top margin is the title height in pixels plus the status
        // bar height. Example: 84 dp at density 3 is 252 px; with a 72 px status bar the margin is
        // 324 px.
        UIStatusBarHelper.setStatusBarHeightWithPadding(homeTitleLayout, homeTitleHeight)
        (hotSearchLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            getDp2px(homeTitleHeight) + UIStatusBarHelper.getStatusbarHeight(requireContext())

        refreshLayout.setOnRefreshListener(this)
        // Banner pages animate over 600 ms and auto-advance every 3000 ms. The indicator dots are
        // 6 dp with a 3 dp radius. registerLifecycleObserver ties the auto-scroll to this
        // fragment's lifecycle.
        bannerViewPager
            .setScrollDuration(600)
            .registerLifecycleObserver(lifecycle)
            .setIndicatorStyle(0)
            .setIndicatorSlideMode(2)
            .setInterval(3000)
            .setIndicatorGravity(4)
            .setIndicatorSliderRadius(getDp2px(3f))
            .setIndicatorHeight(getDp2px(6f))
            .setIndicatorSliderWidth(getDp2px(6f))
            .setIndicatorSliderColor(Color.parseColor("#333333"), Color.parseColor("#FFFFFF"))
            .setAdapter(HomeBannerAdapter())
            .setOnPageClickListener { _, position ->
                UserManager.bannerClick(bannerList.safeGet(position), requireContext())
            }
            .create()
        // Mode 0 with progress 0 makes the title background fully transparent while the header is
        // expanded.
        setTitleBackgroud(0, 0) // 表示刚开始进入页面的时候，纯透明
        // verticalOffset is 0 when fully expanded and grows negative while collapsing, so negating
        // it gives a positive scroll distance for scrollAlpha.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            // 根据折叠偏移量调整标题栏透明度
            scrollAlpha(-verticalOffset)
        })
        // Five columns, so the ten categories fetchPageInfo keeps fill two rows.
        categoryRecyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
        categoryRecyclerView.adapter = HomeCategoryAdapter()

        activityRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        activityRecyclerView.adapter = HomeSmallCategoryAdapter()
        // The vertical limit-discount adapter shares limitDiscountData and drives the marquee
        // view.
        limitDiscountAdapter = HomeLimitDiscountVerticalAdapter(requireContext(),limitDiscountData)
        limitDiscountBannerViewPager.adapter = limitDiscountAdapter

        newUserProductRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        newUserProductRecyclerView.adapter = HomeNewUserProductAdapter()

        alertBtn.onClick {
          ActivityMessenger.startActivity(requireContext(), MessageCenterActivity::class.java)
        }
        // Returning true consumes the long press, so it never falls through to other long-click
        // handling.
        alertBtn.setOnLongClickListener {
            true
        }
        communityBtn.onClick {
            // Passes the current chosen address and AddressSaver to the location screen.
            LocationActivity.start(requireActivity(), UserManager.getChooseAddess(),AddressSaver)
        }
        searchBtn.onClick {
            SearchActivity.start(requireContext())
        }
        bargainingView.onClick {
            ActivityMessenger.startActivity(requireContext(), BargainingActivity::class.java)
        }
        newUserHeaderView.onClick {
            ActivityMessenger.startActivity(requireContext(), NewbornZoneActivity::class.java)
        }
        newUserCouponLayout.onClick {
            ActivityMessenger.startActivity(requireContext(), NewbornZoneActivity::class.java)
        }
        mjDiscountView.onClick {
            ActivityMessenger.startActivity(requireContext(), MjDiscountActivity::class.java)
        }
        newRecommendView.onClick {
            ActivityMessenger.startActivity(requireContext(), NewProductActivity::class.java)
        }
        limitDiscountLayout.onClick {
            ActivityMessenger.startActivity(requireContext(), LimitDiscountActivity::class.java)
        }
        vipAreaView.onClick {
            ActivityMessenger.startActivity(requireContext(), VipZoneActivity::class.java)
        }
        // Must run before anything reads bottomFragments or bottomPager.currentItem, such as
        // onRefresh.
        initMagicIndicator()
        floatViewFx.show()
        fetchPageInfo()
        loadAddress()

        UserManager.addAddressChangedListener(this)
    }

    /**
     * The new address passed in is ignored; loadAddress rereads the chosen address from
     * UserManager.
     */
    override fun onDataChange(data: AddressDto) {
        loadAddress()
    }

    /**
     * A null or empty address shows the not-set placeholder text instead.
     */
    private fun loadAddress() {
        val addressInfo = UserManager.getChooseAddess()
        addressInfo.address.let {
            if (it.isNullOrEmpty()){
                communityBtn.text = "未设置"
            }else {
                communityBtn.text = it
            }
        }
    }

    /**
     * Called from initView, after a login event, on pull-to-refresh and on every resume but the
     * first, so each callback overwrites its section instead of appending. The responses can
     * arrive in any order. Most requests pass showError = false, so failures stay silent; the
     * category and banner requests use the callback's default.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<String>>>("http://203.0.113.10:8585/app/product/hotKeyword")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<String>>>(showError = false) {
                // A failed keyword request still clears the row, through setHotSearchWord(null).
                override fun onCallSuccess(response: LzyResponse<List<String>>) {
                    setHotSearchWord(response.data)
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    setHotSearchWord(null)
                }
            })
        // Four member-area products fill four fixed slots. safeGet returns null past the end of
        // the list, and that slot is disabled and shows a placeholder. Example: a two-item
        // response leaves slots 3 and 4 disabled.
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/memberArea/recommend")
            .tag(this)
            .params("pageSize", 4)// 分页
            .params("pageNum", Constants.START_PAGE_NO)// 分页
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showError = false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    val recommandList = response.data
                    onVipProductItemView(vipRank1View, recommandList.safeGet(0), vipRank1Image)
                    onVipProductItemView(vipRank2View, recommandList.safeGet(1), vipRank2Image)
                    onVipProductItemView(vipRank3View, recommandList.safeGet(2), vipRank3Image)
                    onVipProductItemView(vipRank4View, recommandList.safeGet(3), vipRank4Image)
                }
            })
        // Bargain section: two slots, filled the same way as the member slots.
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/bargain")
            .tag(this)
            .params("pageSize", 2)// 分页
            .params("pageNum", Constants.START_PAGE_NO)// 分页
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showError = false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    val recommandList = response.data
                    onVipProductItemView(kjhdItemView1, recommandList.safeGet(0), kjhdImage1)
                    onVipProductItemView(kjhdItemView2, recommandList.safeGet(1), kjhdImage2)
                }
            })
        // New-product section: here each image view is both the click target and the image, and
        // empty slots use a light gray placeholder.
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/new")
            .tag(this)
            .params("pageSize", 4)// 分页
            .params("pageNum", Constants.START_PAGE_NO)// 分页
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showError = false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    val recommandList = response.data
                    onVipProductItemView(newTopImage, recommandList.safeGet(0), newTopImage, backgroundColor = "#f4f4f4")
                    onVipProductItemView(newBottom1Image, recommandList.safeGet(1), newBottom1Image, backgroundColor = "#f4f4f4")
                    onVipProductItemView(newBottom2Image, recommandList.safeGet(2), newBottom2Image, backgroundColor = "#f4f4f4")
                    onVipProductItemView(newBottom3Image, recommandList.safeGet(3), newBottom3Image, backgroundColor = "#f4f4f4")
                }
            })
        // Discount-reduce section: two products, each with an image and a threshold label.
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/discountReduce")
            .tag(this)
            .params("pageSize", 2)// 分页
            .params("pageNum", Constants.START_PAGE_NO)// 分页
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showError = false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    val recommandList = response.data
                    // A null or empty response shows placeholders in both slots and hides both
                    // labels.
                    if (recommandList.isNullOrEmpty()){
                        mjyhImage1.setImageDrawable(textPlaceHolder())
                        mjyhImage2.setImageDrawable(textPlaceHolder())
                        mjyhTxt1.isGone = true
                        mjyhTxt2.isGone = true
                    }else {
                        val first = recommandList.safeGet(0)
                        if (first != null) {
                            mjyhTxt1.isVisible = true
                            mjyhImage1.showImage(first.image)
                            // The label takes the order threshold and the reduction from
                            // discountReduceVo, with "0" when either is missing. Example:
                            // skuAmount 100 and reduceAmount 20 give a label with 100 and 20
                            // filled in.
                            mjyhTxt1.text = "满${first.discountReduceVo?.skuAmount.parseEmpty("0")}减${first.discountReduceVo?.reduceAmount.parseEmpty("0")}"
                            // The click opens the detail page through OpenProductDetail, bound to
                            // this product.
                            mjyhImage1.onClick(OpenProductDetail(this@HomeFragment, first))
                        } else {
                            mjyhImage1.setImageDrawable(textPlaceHolder())
                            mjyhTxt1.isGone = true
                        }
                        val second = recommandList.safeGet(1)
                        if (second != null) {
                            mjyhTxt2.isVisible = true
                            mjyhImage2.showImage(second.image)
                            mjyhTxt2.text = "满${second.discountReduceVo?.skuAmount.parseEmpty("0")}减${second.discountReduceVo?.reduceAmount.parseEmpty("0")}"
                            mjyhImage2.onClick(OpenProductDetail(this@HomeFragment, second))
                        } else {
                            mjyhImage2.setImageDrawable(textPlaceHolder())
                            mjyhTxt2.isGone = true
                        }
                    }
                }
            })
        // Categories split at index 10. Example: 13 categories give 10 in the grid and 3 in the
        // horizontal activity row, while 10 or fewer all go to the grid and the row is emptied. An
        // empty or null list changes neither adapter.
        OkGo.get<LzyResponse<List<CategoryDto>>>("http://203.0.113.10:8585/app/product/category/list")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CategoryDto>>>() {
                override fun onCallSuccess(response: LzyResponse<List<CategoryDto>>) {
                    response.data?.let { mutableList ->
                        if (mutableList.isNotEmpty()) {
                            val categoryList: List<CategoryDto>
                            val activityList: List<CategoryDto>
                            if (mutableList.size > 10) {
                                // subList returns views backed by the response list, not copies.
                                categoryList = mutableList.subList(0, 10)
                                activityList = mutableList.subList(10, mutableList.size)
                            } else {
                                categoryList = mutableList
                                activityList = emptyList()
                            }
                            categoryRecyclerView.getQuickAdapter<HomeCategoryAdapter>()?.setNewData(
                                categoryList
                            )
                            activityRecyclerView.getQuickAdapter<HomeSmallCategoryAdapter>()?.setNewData(activityList)

                        }
                    }
                }
            })
        // Type 1 banners. An empty result hides the whole banner block.
        OkGo.get<LzyResponse<List<BannerDto>>>("http://203.0.113.10:8585/app/banner/list")
            .params("type", 1)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<BannerDto>>>() {
                override fun onCallSuccess(response: LzyResponse<List<BannerDto>>) {
                    if (response.data.isNullOrEmpty()) {
                        bannerLayout.isGone = true
                    } else {
                        bannerLayout.isVisible = true
                        // Clearing before addAll keeps bannerList identical to the data given to
                        // refreshData, which the click handler depends on.
                        bannerList.clear()
                        response.data?.let {
                            if (it.isNotEmpty()){
                                bannerList.addAll(response.data)
                            }
                        }
                        bannerViewPager.refreshData(bannerList)
                    }
                }
            })

        // The login-dependent sections are fetched last, on every call to fetchPageInfo.
        fetchNewUserProducts()
        fetchWhenVisiable()
    }
    /**
     * The unread badge only loads for a logged-in user. The limit-discount request runs either
     * way.
     */
    private fun fetchWhenVisiable(){
        if (UserManager.isLogin()) {
            val single1 = createGetReadNum("http://203.0.113.10:8585/app/message/notify/unreadNum")
            val single2 = createGetReadNum("http://203.0.113.10:8585/app/message/system/unreadNum")
            // zip waits for both unread counts and adds them, and the total drives the badge;
            // failures go to IgnoreError. addDisposable hands the subscription to the base class.
            addDisposable(Observable.zip(single1, single2, BiFunction<Int, Int, Int>(SumIntegers)).subscribe({
                if (it > 0) {
                    unReadMessageView.badgeNumber = it
                } else {
                    unReadMessageView.hide(false)
                }
            }, IgnoreError))
        }
        OkGo.get<LzyResponse<List<LimitDiscountTabEntity>>>("http://203.0.113.10:8585/app/activity/discountLimit/timeList")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<LimitDiscountTabEntity>>>(showError = false) {
                override fun onCallSuccess(response: LzyResponse<List<LimitDiscountTabEntity>>) {
                    // Picks the first time slot whose status is not finished; if none, the whole
                    // limit-discount block is hidden.
                    val tab = response.data?.find { it.status != Constants.LimitDiscountStatus.finished}
                    if (tab == null) {
                        limitDiscountLayout.isGone = true
                    } else {
                        // A running slot counts down to its end time and an upcoming one to its
                        // start time. The value is scaled by 1000, from seconds to milliseconds.
                        // Example: startTime 60 gives 60000.
                        val time = (if (tab.status == Constants.LimitDiscountStatus.doing ) tab.endTime else tab.startTime) * 1000L
                        // this@HomeFragment is needed because a bare this here would be the
                        // callback object. pageSize Int.MAX_VALUE asks for the whole slot in one
                        // page.
                        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/discountLimit")
                            .tag(this@HomeFragment)
                            .params("discountLimitId", tab.id)
                            .params("status", tab.status)
                            .params("pageSize", Int.MAX_VALUE)// 分页
                            .params("pageNum", Constants.START_PAGE_NO)// 分页
                            .execute(
                                LimitDiscountCallback(
                                    this@HomeFragment,
                                    time
                                )
                            )
                    }
                }
            })
    }
    /**
     * The new-user block is shown only for a logged-in user that UserManager marks as new.
     * Everyone else gets newUserGroup hidden and no requests.
     */
    private fun fetchNewUserProducts(){
        if (UserManager.isLogin() && UserManager.userInfo().isNewUser()) {
            newUserGroup.isVisible = true
            // 新人专区
            OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/newcomer")
                .tag(this)
                .params("pageSize", Constants.PAGE_SIZE)// 分页
                .params("pageNum", Constants.START_PAGE_NO)// 分页
                .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showError = false) {
                    override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                        newUserProductRecyclerView.getQuickAdapter<HomeNewUserProductAdapter>()?.setNewData(
                            response.data
                        )
                    }
                })
            // The coupon card is hidden before the request and shown again only when the response
            // has coupon data. A failed or empty response therefore leaves it hidden.
            newUserCouponLayout.isGone = true
            OkGo.get<LzyResponse<CouponDto>>("http://203.0.113.10:8585/app/coupon/storeCoupon/newcomer")
                .tag(this)
                .params("contributeWay", 5)
                .execute(object : SimpleHttpCallback<LzyResponse<CouponDto>>(showError = false) {
                    override fun onCallSuccess(response: LzyResponse<CouponDto>) {
                        response.data?.let {
                            newUserCouponLayout.isVisible = true
                            newUserCouponPriceTxt.text = it.couponPrice.parseEmpty()
                            couponNameText.text = it.title.parseEmpty()
                            // Type "0" gets the all-categories label; every other value, including
                            // null, gets the designated-zone label.
                            couponTypeText.text = when(it.type){
                                "0" -> "全品类通用"
                                else -> "指定专区使用"
                            }
                        }
                    }
                })
        } else {
            newUserGroup.isVisible = false
        }
    }

    /**
     * The request starts only when the Observable is subscribed, not when this method returns. The
     * emitter is passed to GetReadNumCallback, so each subscription sends its own request.
     */
    private fun createGetReadNum(url: String): Observable<Int> {
        return Observable.create<Int> {mObservableEmitter ->
            OkGo.get<LzyResponse<Int>>(url)
                .params("port","1")
                .tag(this)
                .execute(GetReadNumCallback(mObservableEmitter))
        }
    }
    /**
     * Logged out: hide the delivery bar and start no poll.
     */
    private fun startOrderInterval() {
        if (!UserManager.isLogin()) {
            deliveLayout.isGone = true
            return
        }
        // The first tick comes at once and then one every 30 seconds, delivered on the main
        // thread. Each tick sends a fresh delivery request that DeliveryInfoCallback handles with
        // this fragment.
        orderDisposable = Observable.interval(0, 30, TimeUnit.SECONDS)
            .compose(RxThreadUtils.observableToMain())
            .subscribe {
                OkGo.get<LzyResponse<DeliveryInfo>>("http://203.0.113.10:8585/app/product/order/delivery") // 获取配送中的订单
                    .tag(this)
                    .execute(DeliveryInfoCallback(this))
            }
    }
    /**
     * Safe to call when no poll is running; it disposes any live subscription and clears the field
     * so a later start begins fresh.
     */
    private fun stopOrderInterval(){
        orderDisposable?.apply {
            if(!isDisposed) dispose()
        }
        orderDisposable = null
    }
    /**
     * A login event refetches the page, which also reloads the login-only parts such as the unread
     * badge and the new-user block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        fetchPageInfo()
    }
    override fun isHaveEventBus(): Boolean {
        return true
    }
    /**
     * Stops the delivery poll whenever the fragment leaves the foreground.
     */
    override fun onFragmentPause() {
        super.onFragmentPause()
        stopOrderInterval()
    }
    /**
     * Restarts the poll on every resume. The first resume does not refetch page data because
     * initView has already done so.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        startOrderInterval()
        // The search box shows the last searched keyword, or the parseEmpty default when there is
        // none.
        searchBtn.text = UserManager.getLastSearchKeyword().parseEmpty()
        if (firstResume.not()) fetchPageInfo()
    }
    /**
     * At or below offsetHeight the alpha grows in step with the scroll. Example: an offset of 300
     * px and a scroll of 150 give 0.5 times 255, which rounds to 128. Past the threshold the title
     * is made opaque only once, guarded by isStatusWhiteText.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            val y = Math.abs(scrollY)
            val percentage = y.toFloat() / offsetHeight.toFloat()
            val alpha = (percentage * 255).roundToInt()
            setTitleBackgroud(0, alpha)
            // Setting the flag again on the way back up lets the opaque branch run the next time
            // the threshold is crossed.
            if (!isStatusWhiteText) {
                isStatusWhiteText = true
            }
        } else {
            if (isStatusWhiteText) { // 这里只需要让其执行一次就行了
                setTitleBackgroud(1, 0)
                isStatusWhiteText = false
            }
        }
    }
    /**
     * Mode 0 applies the given alpha from 0 to 255; any other mode forces full opacity. mutate()
     * keeps the alpha change from reaching other views that share the same drawable state.
     */
    private fun setTitleBackgroud(mode: Int, progress: Int) {
        //这个地方是用于设置toolbar 的透明度
        if (mode == 0) {
            homeTitleLayout.background.mutate().alpha = progress
        } else {
            homeTitleLayout.background.mutate().alpha = 255
        }
    }
    /**
     * The spinner is closed at once instead of waiting for the responses. The refresh is also
     * forwarded to the visible inner list, but only if that list has already been shown once.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh()
        fetchPageInfo()
        bottomFragments?.safeGet(bottomPager.currentItem)?.apply {
            if (hasFirstVisible()) onRefresh(refreshLayout)
        }
    }

    /**
     * Old chips are removed first, so repeated calls never stack keywords, and a null or empty
     * list leaves the row empty.
     */
    private fun setHotSearchWord(list: List<String>?) {
        hotSearchLayout.removeAllViews()
        if (list.isNullOrEmpty()) return
        list.forEach {
            hotSearchLayout.addView(TextView(hotSearchLayout.context).apply {
                // The three assignments end with LinearLayout params 0 wide and 21 dp tall with
                // weight 1, so all keywords share the row width equally.
                layoutParams = ViewGroup.MarginLayoutParams(0, layoutParams?.height ?: 0)
                layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, 21.dp)
                layoutParams = LinearLayout.LayoutParams(layoutParams.width, layoutParams.height).apply {
                    gravity = (layoutParams as? LinearLayout.LayoutParams)?.gravity ?: -1
                    weight = 1f
                }
                textSize = 12f
                setTextColor(ContextCompat.getColorStateList(context, R.color.white))
                text = it
                // Long keywords stay on one line and are cut with an ellipsis at the end.
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
                setBackgroundResource(R.drawable.shape_ff8267_57)
                gravity = Gravity.CENTER
                setPadding(1.dp, paddingTop, 1.dp, paddingBottom)
                // Tapping a chip opens the search screen.
                onClick {
                    SearchActivity.start(requireContext(), it)
                }
            })
        }
    }
    /**
     * Fills one product slot. With a product the slot is enabled and its image is shown, or a
     * placeholder when imageUrl is empty, and a tap opens the detail page by product id. With null
     * the slot is disabled and gets the placeholder. backgroundColor is passed only to the
     * placeholder.
     */
    private fun onVipProductItemView(itemView : View ,product : ProductInfo?,productImageView: ImageView,isBannerImage : Boolean = false , backgroundColor : String? = null){
        if (product != null) {
            itemView.isEnabled = true
            // isBannerImage switches the emptiness check to the first detail image; no caller here
            // sets it.
            val imageUrl = if(isBannerImage) product.detailImages.safeGet(0) else product.image
            if (imageUrl.isNullOrEmpty()){
                productImageView.setImageDrawable(textPlaceHolder(backgroundColor = backgroundColor))
            }else {
                productImageView.showImage(product.image)
            }
            itemView.onClick {
                ProductDetailActivity.start(requireContext(), product.id)
            }
        } else {
            itemView.isEnabled = false
            productImageView.setImageDrawable(textPlaceHolder(backgroundColor = backgroundColor))
        }
    }

    /**
     * Creates one inner list fragment per tab and a custom tab strip with no indicator. A
     * FragmentContainerHelper, driven by page changes, animates the tab selection.
     */
    private fun initMagicIndicator() {
        // 初始化 bottomPager
        val bottomFragments = tabTitles.mapIndexed { index, _ ->
            HomeInnerListFragment.newInstance(index, tabTitles[index].productType)
        }
        this.bottomFragments = bottomFragments
        bottomPager.adapter = SimpleFragmentPagerAdapter(childFragmentManager, bottomFragments)
        // The limit equals the tab count (six), so every inner list stays alive when pages are
        // switched.
        bottomPager.offscreenPageLimit = bottomFragments.size

        val commonNavigator = CommonNavigator(requireContext()).apply {
            rightPadding = 0
            leftPadding = 0
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return tabTitles.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return CommonPagerTitleView(context).also { titleView ->
                        LayoutInflater.from(context).inflate(R.layout.view_home_simple_pager, null).apply {
                            val tabTxt = this.findViewById<TextView>(R.id.tabTxt)
                            val tabSubTxt = this.findViewById<TextView>(R.id.tabSubTxt)
                            val tabItemLayout = this.findViewById<View>(R.id.tabItemLayout)
                            val tab = tabTitles[index]
                            tabTxt.text = tab.title
                            tabSubTxt.text = tab.subTitle
                            titleView.contentView = this
                            // Selection changes for this tab go to TabTitleChangeListener with the
                            // tab's item layout.
                            titleView.onPagerTitleChangeListener = TabTitleChangeListener(tabItemLayout)
                        }
                        // Tapping a tab moves the pager; FragmentPageChangeListener then feeds the
                        // page change back to the tab strip through the helper.
                        titleView.setOnClickListener {
                            bottomPager.currentItem = index
                        }
                    }

                }

                // Returning null means no indicator is drawn under the tabs.
                override fun getIndicator(context: Context): IPagerIndicator? {
                    return null
                }

            }
        }
        magicIndicator.navigator = commonNavigator

        val helper = FragmentContainerHelper(magicIndicator)
        // Tab transitions take 300 ms with an overshoot tension of 2.0.
        helper.setInterpolator(OvershootInterpolator(2.0f))
        helper.setDuration(300)

        bottomPager.addOnPageChangeListener(FragmentPageChangeListener(helper))
    }
    /**
     * Unregisters the address listener that initView added, so UserManager stops calling back into
     * a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        UserManager.removeAddressChangedListener(this)
    }

    /**
     * Created on the first unread-count result and bound to the bell button. The badge has 8 sp
     * text, no shadow and a 1-unit white stroke.
     */
    private val unReadMessageView: Badge by lazy {
        QBadgeView(context).bindTarget(alertBtn)
            .setBadgeTextSize(8f, true)
            .setBadgePadding(1f, true)
            .setShowShadow(false)
            .setGravityOffset(8f, 5f, true)
            .stroke(ContextCompat.getColor(requireContext(),R.color.white),1f,false)
            .setOnDragStateChangedListener(null)
    }

    companion object {
        /**
         * Sets the base class's lazy-inflate flag before the fragment is returned.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment().apply {
                setInflateLazy(true)
            }
        }
    }
}
