/*
 * Shows one product's detail screen. start opens it only for a logged-in user. setupArguments
 * reads the product id, and initView wires the views and click handlers, then calls fetchPageInfo.
 * fetchPageInfo sends several independent GET requests, each tagged with the activity, and each
 * callback fills its own section as it arrives. loadProduct stores the result in productInfo,
 * which the buy and cart handlers read, and picks the price block by product type. Scrolling fades
 * the toolbar in and switches the status bar mode. A LoginEvent or the end of a limit-discount
 * countdown runs fetchPageInfo again, so every section must cope with being refilled.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.helper.FxScopeHelper
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingActivity
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.main.LimitDiscountActivity
import com.aldania.app.android.activity.main.VipZoneActivity
import com.aldania.app.android.activity.my.VipCenterActivity
import com.aldania.app.android.adapter.HomeNewUserProductAdapter
import com.aldania.app.android.adapter.ProductBannerAdapter
import com.aldania.app.android.adapter.ProductCommentViewHolder
import com.aldania.app.android.adapter.ProductCommonQuestionAdapter
import com.aldania.app.android.adapter.ProductRecommendFoodAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.ChooseProductSpecificationDialog
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.entity.FoodMenuInfo
import com.aldania.app.android.entity.LoginEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductCommentDto
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.ProductQuestionInfo
import com.aldania.app.android.manager.HandleType
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.getSpan
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.ListFloatView
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.getQuickAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show
import com.aldania.app.android.view.autoheight.AutoHeightPagerAdapter
import com.aldania.app.android.view.avatar.AvatarView
import com.aldania.app.android.view.count.CountdownView
import com.aldania.app.android.view.layout.dp as layoutDp
import com.aldania.app.android.view.layout.match_parent
import com.aldania.app.android.view.layout.wrap_content
import com.aldania.app.android.view.status.StatusLayoutManager
import com.zhpan.bannerview.BannerViewPager

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class ProductDetailActivity : BaseActivity() {
    companion object {
        /**
         * Returns without launching when UserManager.toLogin reports that login was needed.
         * Otherwise it puts the id under the "id" key, which setupArguments reads back; a null id
         * ends up as an empty productId.
         */
        fun start(context: Context, id: String?) {
            if (UserManager.toLogin(context)) {
                return
            }
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_product_detail

    override fun getPageType(): Int {
        return 4
    }

    /**
     * Assigned in setupArguments and falls back to "" when the extra is missing. Because it is
     * lateinit, reading it before setupArguments has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var productId: String
    /**
     * Stays null until the detail request succeeds, so buy and add-to-cart clicks do nothing
     * before then. Each later successful refetch replaces it.
     */
    private var productInfo: ProductInfo? = null
    /**
     * Guards the visit-count request so it is sent once per activity instance, however often
     * fetchPageInfo runs again.
     */
    private var isVisitCounted = false

    //立即购买
    private val buyBtn by lazy { findViewById<SuperButton>(R.id.buyBtn) }
    private val joinCartBtn by lazy { findViewById<SuperButton>(R.id.joinCartBtn) }
    /**
     * Its activated state holds the collected flag. loadProduct sets it from product.isCollect,
     * and the click handler reads it to choose between the cancel and add requests.
     */
    internal val collectBtn by lazy { findViewById<TextView>(R.id.collectBtn) }
    private val cartCountTxt by lazy { findViewById<TextView>(R.id.cartCountTxt) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val ivBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }

    private val floatView by lazy { findViewById<ListFloatView>(R.id.floatView) }
    private val productImageView by lazy { findViewById<ImageView>(R.id.productImageView) }
    private val productCommentView by lazy { findViewById<LinearLayout>(R.id.productCommentView) }

    private val productCommentItemView by lazy { findViewById<ConstraintLayout>(R.id.productCommentItemView) }

    private val moreCommentBtn by lazy { findViewById<LinearLayout>(R.id.moreCommentBtn) }
    private val sameCategoryBtn by lazy { findViewById<LinearLayout>(R.id.sameCategoryBtn) }
    private val sameCategoryView by lazy { findViewById<AvatarView>(R.id.sameCategoryView) }

    private val descTxt by lazy { findViewById<TextView>(R.id.descTxt) }
    private val nameTxt by lazy { findViewById<TextView>(R.id.nameTxt) }
    private val stockTxt by lazy { findViewById<TextView>(R.id.stockTxt) }
    private val tagTxt by lazy { findViewById<SuperButton>(R.id.tagTxt) }
    private val oldPriceTxt by lazy { findViewById<TextView>(R.id.oldPriceTxt) }
    private val priceTxt by lazy { findViewById<TextView>(R.id.priceTxt) }
    private val lablePrice by lazy { findViewById<TextView>(R.id.lablePrice) }
    private val bannerIndictorTxt by lazy { findViewById<TextView>(R.id.bannerIndictorTxt) }
    private val bannerViewPager by lazy { findViewById<BannerViewPager<BannerDto>>(R.id.bannerViewPager) }
    private val scrollView by lazy { findViewById<NestedObservableScrollView>(R.id.scrollView) }
    private val container by lazy { findViewById<FrameLayout>(R.id.container) }

    private val commonQuestionView by lazy { findViewById<View>(R.id.commonQuestionView) }
    private val commonQuestionRecyclerView by lazy { findViewById<RecyclerView>(R.id.commonQuestionRecyclerView) }
    private lateinit var commonQuestionAdapter: ProductCommonQuestionAdapter

    private val recommendProductView by lazy { findViewById<View>(R.id.recommendProductView) }
    private val sameProductTxt by lazy { findViewById<TextView>(R.id.sameProductTxt) }
    private val commonBuyTxt by lazy { findViewById<TextView>(R.id.commonBuyTxt) }
    private val recommendFoodView by lazy { findViewById<View>(R.id.recommendFoodView) }
    private val openVipBtn by lazy { findViewById<View>(R.id.openVipBtn) }    //开通VIP

    private val vipPriceGroup by lazy { findViewById<Group>(R.id.vipPriceGroup) }

    private val kjhdView: View by lazy { findViewById(R.id.kjhdView) }
    private val kjOldPriceTxt: TextView by lazy { findViewById(R.id.kjOldPriceTxt) }
    private val kjPriceTxt: TextView by lazy { findViewById(R.id.kjPriceTxt) }

    private val limitDiscountView: View by lazy { findViewById(R.id.limitDiscountView) }    // 限时折扣
    private val limitDiscountPriceTxt: TextView by lazy { findViewById(R.id.limitDiscountPriceTxt) }
    private val oldLimitDiscountPrice: TextView by lazy { findViewById(R.id.oldLimitDiscountPrice) }
    private val limitDiscountEndLable: TextView by lazy { findViewById(R.id.limitDiscountEndLable) }
    private val limitDiscountCountdownView: CountdownView by lazy { findViewById(R.id.limitDiscountCountdownView) }

    private val cartBtn by lazy { findViewById<View>(R.id.cartBtn) }    //购物车

    private val productDescLayout by lazy { findViewById<LinearLayout>(R.id.productDescLayout) }

    private val vipZoneHeadView by lazy { findViewById<View>(R.id.vipZoneHeadView) }  // 会员专享

    private val normalPriceView by lazy { findViewById<View>(R.id.normalPriceView) }  // 普通价格

    private val vipPriceTxt by lazy { findViewById<TextView>(R.id.vipPriceTxt) }  // vip专享价格

    private val oldVipPrice by lazy { findViewById<TextView>(R.id.oldVipPrice) }  // vip专享原价


    //视频声音
    private val ivBannerVol by lazy { findViewById<ImageView>(R.id.ivBannerVol) }

    /**
     * On first access this lazily sets up the horizontal layout manager and the adapter. That is
     * why getQuickAdapter in the cookbook callback finds a ProductRecommendFoodAdapter.
     */
    private val recommendFoodRecyclerView by lazy {
        val recyclerView = findViewById<RecyclerView>(R.id.recommendFoodRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = ProductRecommendFoodAdapter()
        return@lazy recyclerView
    }
    private val recommendProductViewPager by lazy { findViewById<ViewPager>(R.id.recommendProductViewPager) }

    /**
     * These two lists are built in code rather than found in the layout. They become pages 0 and 1
     * of recommendProductViewPager, in the order given to AutoHeightPagerAdapter.
     */
    private val sameProductRecyclerView by lazy { createRecyclerView() }
    private val commonBuyRecyclerView by lazy { createRecyclerView() }
    /**
     * Binds a single comment into productCommentItemView. commentStatus wraps the same view and
     * switches it between that content and an empty layout.
     */
    private val productCommentViewHolder by lazy { ProductCommentViewHolder(productCommentItemView) }
    private val commentStatus by lazy { newStatusLayoutManager(productCommentItemView, "暂无评论") }
    /**
     * NONE skips lazy's locking. The helper is built on first access from initView on the main
     * thread, pinned to the right edge of container with a 16dp edge offset.
     * FeedbackFloatClickListener handles its clicks.
     */
    private val floatViewFx by lazy(LazyThreadSafetyMode.NONE) {
        FxScopeHelper.Builder()
                .setLayout(R.layout.item_product_detail_floating)
                .setOnClickListener(FeedbackFloatClickListener(this))
                .setEdgeOffset(16.dp)
                .setGravity(FxGravity.RIGHT_OR_CENTER)
                .build()
                .toControl(container)
    }
    private val bannerAdapter by lazy { ProductBannerAdapter(this) }
    /**
     * Caches the status bar mode last applied, so scrollAlpha calls UIStatusBarHelper only when
     * the mode actually changes rather than on every scroll event.
     */
    private var isStatusWhiteText = true
    /**
     * The scroll distance, in pixels, over which the toolbar background fades from transparent to
     * opaque.
     */
    private val offsetHeight = 100f.dp
    override fun initView(savedInstanceState: Bundle?) {

        ivBarBack.setImageResource(R.mipmap.ic_product_back_icon)
        // Reads view.scrollY and ignores the lambda's other parameters, so the toolbar alpha
        // always follows the scroll view's current offset.
        scrollView.addOnScrollChangedListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            this.scrollAlpha(view.scrollY)
        }
        // The toolbar starts fully transparent over the banner and only becomes visible as the
        // user scrolls.
        this.setTitleBackgroud(mode = 0, alpha = 0)
        floatView.bindScrollView(scrollView)
        moreCommentBtn.onClick {
            ProductCommentsActivity.start(this, productId)
        }
        // The adapter is created here before fetchPageInfo runs, because the common-question
        // callback writes straight into commonQuestionAdapter.
        commonQuestionAdapter = ProductCommonQuestionAdapter()
        commonQuestionRecyclerView.layoutManager = LinearLayoutManager(this)
        commonQuestionRecyclerView.adapter = commonQuestionAdapter

        // This first access to floatViewFx builds the helper and attaches it to container.
        floatViewFx.show()

        // Autoplay is off and the built-in indicator is hidden, because bannerIndictorTxt shows
        // the "n/m" text instead. The lifecycle observer ties the banner to this activity, and
        // every page change runs changeBannerPosition.
        bannerViewPager
                .setScrollDuration(600)
                .setAutoPlay(false)
                .registerLifecycleObserver(lifecycle)
                .setIndicatorVisibility(View.GONE)
                .setAdapter(bannerAdapter)
                .setOnPageClickListener(bannerAdapter)
                .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        changeBannerPosition(position)
                    }
                })
                .create()


        ivBannerVol.onClick {
            // Flips the player's mute state first, then sets the icon from the new state, so the
            // icon always matches the player.
            bannerAdapter.mVideoView.setMute(!bannerAdapter.mVideoView.isMute)
            ivBannerVol.setImageResource(if(bannerAdapter.mVideoView.isMute) R.drawable.dkplayer_ic_action_volume_off else R.drawable.dkplayer_ic_action_volume_up)
        }

        // Checks run in this order: login, then a new-user product when the user is no longer new
        // (shows a notice and stops), then a bargain product (opens the bargaining detail). Any
        // other type opens the specification dialog in buy mode. isDestroyOnDismiss means a fresh
        // dialog is built on every click.
        buyBtn.onClick {
            if (UserManager.toLogin(this)) {
                return@onClick
            }
            productInfo?.let { productInfo ->
                // 4: 新人商品
                if (productInfo.productType == Constants.ProductType.newUser && !UserManager.userInfo().isNewUser()) {
                    MessageInfoDialog.Builder(this)
                            .title("提示")
                            .content("您已经购买过新人商品")
                            .okText("确认")
                            .build()
                            .show()
                    return@onClick
                }
                // 6: 砍价商品
                if (productInfo.productType == Constants.ProductType.bargain) {
                    BargainingDetailActivity.start(this, productInfo)
                    return@onClick
                }
                XPopup.Builder(this)
                        .isDestroyOnDismiss(true)
                        .asCustom(ChooseProductSpecificationDialog(this).apply {
                            setShowProductInfo(productInfo)
                            handleType = ChooseProductSpecificationDialog.buy
                            okAction = ProductDetailSubmitOrderAction(this@ProductDetailActivity)
                        })
                        .show()

            }
        }
        sameCategoryBtn.onClick {
            SameCategoryProductActivity.start(this, productId, productInfo?.name)
        }

        // Requires login before opening the VIP center. Its visibility is set by loadProduct only
        // for VIP-zone products.
        openVipBtn.onClick {
            if (UserManager.toLogin(this)) {
                return@onClick
            }
            ActivityMessenger.startActivity(this, VipCenterActivity::class)
        }

        joinCartBtn.onClick {
            if (UserManager.toLogin(this)) {
                return@onClick
            }
            // Does nothing while the detail request has not yet filled productInfo. The button
            // itself is passed to ShopCartManager as the view argument.
            productInfo?.let { productInfo ->
                ShopCartManager.instance.addProduct(this, productInfo, HandleType.add, view = joinCartBtn)
            }
        }
        productCommentItemView.onClick {
            ProductCommentsActivity.start(this, productId)
        }
        cartBtn.onClick {
            ShopCartActivity.start(this)
        }
        collectBtn.onClick {
            if (UserManager.toLogin(this)) {
                return@onClick
            }

            // Captures the state before the request is sent. CollectProductCallback gets the same
            // flag, so it knows whether this was a cancel or an add.
            val isCollect = collectBtn.isActivated
            val url =
                if (isCollect) "http://203.0.113.10:8585/app/product/collect/cancel" else "http://203.0.113.10:8585/app/product/collect/add"
            OkGo.get<LzyResponse<Any>>(url)
                .params("productId", productId)
                .tag(this)
                .execute(CollectProductCallback(this, isCollect))
        }

        //相似
        recommendProductViewPager.adapter = AutoHeightPagerAdapter(listOf(sameProductRecyclerView, commonBuyRecyclerView))

        // When recommendations are turned off, the pager opens on page 1 (often-bought) and the
        // tab header for page 0 is hidden. Page 0 still exists in the adapter.
        if (!UserManager.isShowRecommend()) {
            recommendProductViewPager.currentItem = 1
            sameProductTxt.visibility = View.GONE
        }

        // The tab texts are listed in the same order as the adapter's pages, so tab i maps to page
        // i.
        CommonKt.bindViewPager(recommendProductViewPager, listOf(sameProductTxt, commonBuyTxt))
        // Binds the cart badge for this productId. onDestroy unbinds it with the same arguments.
        ShopCartManager.instance.bindView(productId, null, cartCountTxt)

        // Runs last so that every adapter and view the callbacks write into already exists.
        fetchPageInfo()
    }

    /**
     * Sends up to eight requests, all keyed by productId; the visit and cookbook requests are
     * conditional. Their responses can arrive in any order, and each touches only its own section,
     * except that the detail response drives loadProduct.
     */
    override fun fetchPageInfo() {
        //商品详情
        OkGo.get<LzyResponse<ProductInfo>>("http://203.0.113.10:8585/app/product/detail")
            .params("productId", productId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<ProductInfo>>() {
                override fun onCallSuccess(response: LzyResponse<ProductInfo>) {
                    // A response with null data leaves whatever the screen showed before
                    // unchanged.
                    response.data?.let { product ->
                        loadProduct(product)
                    }
                }
            })

        //同类商品
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/similar")
            .params("productId", productId)
            .params("pageSize", 4)
            .params("pageNum", 1)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    val list = response.data
                    // A null or empty list hides the same-category entry. Otherwise the images of
                    // the returned products, requested with pageSize 4, become the avatar row.
                    if (list == null || list.isEmpty()) {
                        sameCategoryBtn.show(false)
                    } else {
                        val avatars = arrayListOf<String?>()
                        for (info in list) {
                            avatars.add(info.image)
                        }
                        sameCategoryView.initAvatars(avatars)
                        sameCategoryBtn.show(true)
                    }
                }
            })

        //查询商品评论列表
        OkGo.get<LzyResponse<List<ProductCommentDto>>>("http://203.0.113.10:8585/app/product/comment")
            .params(mapOf("productId" to productId, "pageNo" to "1", "pageSize" to "1"))
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductCommentDto>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductCommentDto>>) {
                    // Only one comment is requested (pageSize 1) as a preview. When data is null
                    // or yields no first item, the empty layout with its "no comments" text is
                    // shown instead.
                    val item = response.data?.safeGet(0)
                    if (item == null) {
                        commentStatus.showEmptyLayout()
                    } else {
                        commentStatus.showSuccessLayout()
                        productCommentViewHolder.convert(item)
                    }
                }
            })

        //增加商品浏览量（每次打开只计一次，刷新不再计入）
        if (!isVisitCounted) {
            // The flag is set before the request goes out. So a refetch after login or a countdown
            // never counts another visit, even if this request fails.
            isVisitCounted = true
            OkGo.get<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/visits")
                .params("productId", productId)
                .tag(this)
                .execute(VisitProductCallback())
        }

        //你可能感兴趣的商品
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/interested")
            .params("productId", productId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    // Fills page 0 of the recommendation pager.
                    sameProductRecyclerView.getQuickAdapter<HomeNewUserProductAdapter>()?.setNewData(response.data)
                }
            })

        //常购商品
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/cart/oftenBuy")
            .params("productId", productId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    // Fills page 1 of the recommendation pager with the result of getSpan(6)
                    // applied to the returned list.
                    commonBuyRecyclerView.getQuickAdapter<HomeNewUserProductAdapter>()?.setNewData(response.data.getSpan(6))
                }
            })

        //相关推荐菜谱
        if (UserManager.isShowRecommend()) {
            // Sent only when recommendations are enabled. Otherwise the recipe section is hidden
            // without any request.
            OkGo.get<LzyResponse<List<FoodMenuInfo>>>("http://203.0.113.10:8585/app/product/cookbook")
                .params("productId", productId)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<List<FoodMenuInfo>>>(false) {
                    override fun onCallSuccess(response: LzyResponse<List<FoodMenuInfo>>) {
                        val recommend = response.data
                        // A null or empty result hides the whole recipe section, not just its
                        // list.
                        if (recommend == null || recommend.isEmpty()) {
                            recommendFoodView.visibility = View.GONE
                        } else {
                            recommendFoodView.visibility = View.VISIBLE
                            recommendFoodRecyclerView.getQuickAdapter<ProductRecommendFoodAdapter>()?.setNewData(response.data)
                        }
                    }
                })
        } else {
            recommendFoodView.visibility = View.GONE
        }

        //常用问题
        OkGo.get<LzyResponse<List<ProductQuestionInfo>>>("http://203.0.113.10:8585/app/product/commonQuestion")
            .params("productId", productId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductQuestionInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductQuestionInfo>>) {
                    // The data is passed as is, including null, and the adapter decides what to
                    // show.
                    commonQuestionAdapter.setNewData(response.data)
                }
            })
    }

    /**
     * Releases the current video first, so a video on the previous page stops when the user swipes
     * away. The indicator is 1-based: with 5 items, position 2 shows "3/5", and null banner data
     * shows a total of 0. The volume button appears only for video items, with its icon synced to
     * the current mute state.
     */
    private fun changeBannerPosition(position: Int) {
        bannerAdapter.releaseVideoView()
        bannerIndictorTxt.text = String.format(Locale.getDefault(), "%d/%d", position + 1, bannerViewPager.data?.size
                ?: 0)
        val isVideo = bannerViewPager.data?.safeGet(position)?.isVideo() == true
        ivBannerVol.show(isVideo)
        if(isVideo){
            ivBannerVol.setImageResource(if(bannerAdapter.mVideoView.isMute) R.drawable.dkplayer_ic_action_volume_off else R.drawable.dkplayer_ic_action_volume_up)
        }
    }

    /**
     * Stores the product first so the buy and cart handlers can use it. The button text is reset
     * to the default on every call, because the type branches below may change it and loadProduct
     * runs again on refetch. Each special type hides the normal price block and the tag and shows
     * its own block.
     */
    private fun loadProduct(product: ProductInfo) {
        productInfo = product
        buyBtn.setText("立即购买")
        when (product.productType) {
            Constants.ProductType.bargain -> { // 砍价活动
                buyBtn.setText("立即砍价")
                normalPriceView.visibility = View.GONE
                tagTxt.visibility = View.GONE

                kjhdView.visibility = View.VISIBLE
                kjOldPriceTxt.text = String.format("原价¥%s", product.marketPrice.parseEmpty())
                kjPriceTxt.text = product.price.parseEmpty()
                kjhdView.onClick {
                    ActivityMessenger.startActivity<BargainingActivity>(this)
                }

            }
            Constants.ProductType.limitDiscount -> { // 限时折扣
                normalPriceView.visibility = View.GONE
                tagTxt.visibility = View.GONE

                limitDiscountView.visibility = View.VISIBLE
                limitDiscountPriceTxt.text = product.price.parseEmpty()
                oldLimitDiscountPrice.text = String.format("原价¥%s", product.marketPrice.parseEmpty())


                // The "doing" status labels the countdown as time until the end and changes the
                // button text. Any other status labels it as time until the sale starts.
                when (product.discountLimitStatus) {
                    Constants.ProductLimitDiscountStatus.doing -> {  // 活动进行中，商品活动结束时间
                        limitDiscountEndLable.text = "后结束"
                        buyBtn.text = "立即抢"
                    }
                    else -> {
                        limitDiscountEndLable.text = "后开抢"
                    }
                }
                // Multiplies the timestamp by 1000, so the value is treated as seconds and passed
                // to the countdown view as milliseconds. When the countdown ends, the whole page
                // is fetched again, so the discount status and labels refresh, for example from
                // not yet started to in progress.
                limitDiscountCountdownView.startByEndTime(product.discountLimitTimestamp * 1000)
                limitDiscountCountdownView.setOnCountdownEndListener {
                    this.fetchPageInfo()
                }
                limitDiscountView.onClick {
                    ActivityMessenger.startActivity<LimitDiscountActivity>(this)
                }

            }
            Constants.ProductType.vip -> { // 会员专区
                normalPriceView.visibility = View.GONE
                tagTxt.visibility = View.GONE

                vipZoneHeadView.visibility = View.VISIBLE
                vipPriceTxt.text = product.price.parseEmpty()
                oldVipPrice.text = String.format("¥%s", product.marketPrice.parseEmpty())

                vipZoneHeadView.onClick {
                    ActivityMessenger.startActivity<VipZoneActivity>(this)
                }
                // Shown when nobody is logged in or the logged-in user is not a VIP. Checking
                // isLogin first means userInfo is not consulted for a logged-out user.
                openVipBtn.show(!UserManager.isLogin() || !UserManager.userInfo().isVip())

            }
            else -> {
                // 1: 普通商品
                if (product.productType == Constants.ProductType.normal) {
                    tagTxt.visibility = View.GONE
                } else {
                    tagTxt.text = Constants.ProductType.getTitle(product.productType)
                    tagTxt.visibility = View.VISIBLE
                }
                priceTxt.text = product.price.parseEmpty()
                oldPriceTxt.text = String.format("¥%s", product.marketPrice.parseEmpty())

                // For a single-spec product, the "selling out soon" hint appears when the first
                // SKU's stock is below 50, and a missing SKU counts as 0. For example, stock 49
                // shows the hint and stock 50 hides it. Multi-spec products always show the hint.
                if (!product.isMultipleSpec) { //单规格
                    val sku = product.skus.safeGet(0)
                    if ((sku?.stock ?: 0) >= 50) {
                        stockTxt.visibility = View.GONE
                    } else {
                        stockTxt.text = "即将售罄"
                        stockTxt.visibility = View.VISIBLE
                    }
                } else {
                    stockTxt.text = "即将售罄"
                    stockTxt.visibility = View.VISIBLE
                }
            }
        }


        nameTxt.text = product.name.parseEmpty()
        descTxt.text = product.description.parseEmpty()
        collectBtn.isActivated = product.isCollect

        // Each detail image becomes a BannerDto with only bannerPic set. A null image list is
        // passed on as null.
        bannerViewPager
                .refreshData(product.detailImages?.map {
                    BannerDto().apply {
                        bannerPic = it
                    }
                })

        // Resets the indicator and the volume button for the first page explicitly after the new
        // banner data is loaded.
        changeBannerPosition(0)

        // Skipped when descImage is null or empty, which leaves whatever productImageView already
        // shows. The image loads at its original size, decoded as RGB_565, with every stage cached
        // on disk at high priority.
        if (!product.descImage.isNullOrEmpty()) {
            Glide.with(this)
                .setDefaultRequestOptions(RequestOptions().apply {
                    diskCacheStrategy(DiskCacheStrategy.ALL)
                    override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    priority(Priority.HIGH)
                    format(DecodeFormat.PREFER_RGB_565)
                }).load(product.descImage)
                .into(productImageView)
        }
    }


    /**
     * The first params set only the width, with height 0 because new views have no params yet. The
     * second keeps that width and sets the height. The > 0 checks convert positive values through
     * layoutDp and pass the other values through unchanged. The list shows 3 columns with 8dp side
     * padding, and clipToPadding false lets items scroll through the padding.
     */
    private fun createRecyclerView(): RecyclerView {
        val recyclerView = RecyclerView(this)
        val width = if (match_parent > 0) match_parent.layoutDp else match_parent
        recyclerView.layoutParams = ViewGroup.MarginLayoutParams(width, recyclerView.layoutParams?.height
                ?: 0)
        val height = if (wrap_content > 0) wrap_content.layoutDp else wrap_content
        recyclerView.layoutParams = ViewGroup.MarginLayoutParams(recyclerView.layoutParams?.width
                ?: 0, height)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.bindAdapter(HomeNewUserProductAdapter(true))
        recyclerView.setPadding(8.layoutDp, recyclerView.paddingTop, 8.layoutDp, recyclerView.paddingBottom)
        recyclerView.clipToPadding = false
        return recyclerView
    }

    /**
     * Within offsetHeight, alpha grows in proportion to the scroll: with offsetHeight 300px and
     * scrollY 150, percent is 0.5 and alpha is 128, since 127.5 rounds up. Past the threshold, the
     * toolbar becomes opaque and the status bar switches to light mode once, and later events
     * return early. Scrolling back within the threshold restores dark mode once.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            val percent = scrollY.absoluteValue.toFloat() / offsetHeight
            val alpha = (percent * 255).roundToInt()
            setTitleBackgroud(0, alpha)
            if (!isStatusWhiteText) {
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        } else {
            if (!isStatusWhiteText) {
                return
            }
            setTitleBackgroud(1, 0)
            UIStatusBarHelper.setStatusBarLightMode(this)
            isStatusWhiteText = false
        }
    }

    /**
     * mode 0 applies the given alpha, and any other mode forces full opacity and ignores alpha.
     * mutate() lets the alpha change affect only this toolbar's drawable and not others sharing
     * the same drawable state.
     */
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        if (mode == 0) {
            toolbar.background.mutate().alpha = alpha
        } else {
            toolbar.background.mutate().alpha = 255
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        this.fetchPageInfo()
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun setupArguments(args: Bundle?) {
        // A missing extra gives "", so the lateinit productId is always set once this has run.
        productId = args?.getString("id") ?: ""
    }

    override fun onPause() {
        super.onPause()
        // Releases the banner video when the screen pauses, so it does not keep playing in the
        // background.
        bannerAdapter.releaseVideoView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the bindView call in initView with the same productId, null and cartCountTxt.
        ShopCartManager.instance.unBindView(productId, null, cartCountTxt)
    }
}
