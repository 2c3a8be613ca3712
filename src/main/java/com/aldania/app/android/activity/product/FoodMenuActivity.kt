/*
 * Shows one recipe's detail screen, looked up by the id passed in the "id" extra. The detail
 * request always runs, and a second request for more recipes runs only when the user is logged in;
 * the detail response fills the picture banner, the texts, two product carousels, the step list,
 * the avatar row and the collect state. Each product carousel shows pages of up to three products
 * and slides its own marker as pages change. Scrolling fades the toolbar in over the first 100 dp
 * and then switches the status bar mode once. A LoginEvent runs both requests again.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.FoodStepAdapter
import com.aldania.app.android.adapter.HomeBannerAdapter
import com.aldania.app.android.adapter.MainMaterialsBannerAdapter
import com.aldania.app.android.adapter.ProductRecommendFoodAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.entity.CollectEvent
import com.aldania.app.android.entity.FoodMenuInfo
import com.aldania.app.android.entity.LoginEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.view.ListFloatView
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.quickAdapter
import com.aldania.app.android.view.show
import com.aldania.app.android.view.avatar.AvatarView
import com.zhpan.bannerview.BannerViewPager

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 菜品页
 */
class FoodMenuActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_food_menu

    private val buyBtn by lazy { findViewById<LinearLayout>(R.id.buyBtn) }
    private val sameCategoryView by lazy { findViewById<AvatarView>(R.id.sameCategoryView) }
    private val collectBtn by lazy { findViewById<TextView>(R.id.collectBtn) }
    private val cartBtn by lazy { findViewById<TextView>(R.id.cartBtn) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val ivBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    private val floatView by lazy { findViewById<ListFloatView>(R.id.floatView) }
    private val scrollView by lazy { findViewById<NestedObservableScrollView>(R.id.scrollView) }
    private val moreFoodRecyclerView by lazy { findViewById<RecyclerView>(R.id.moreFoodRecyclerView) }
    private val stepRecyclerView by lazy { findViewById<RecyclerView>(R.id.stepRecyclerView) }
    private val fuProductViewPager by lazy { findViewById<BannerViewPager<List<ProductInfo>>>(R.id.fuProductViewPager) }
    private val mainProductViewPager by lazy { findViewById<BannerViewPager<List<ProductInfo>>>(R.id.mainProductViewPager) }
    private val subCaiTxt by lazy { findViewById<TextView>(R.id.subCaiTxt) }
    private val mainCaiTxt by lazy { findViewById<TextView>(R.id.mainCaiTxt) }
    private val descTxt by lazy { findViewById<TextView>(R.id.descTxt) }
    private val nameTxt by lazy { findViewById<TextView>(R.id.nameTxt) }
    private val bannerViewPager by lazy { findViewById<BannerViewPager<BannerDto>>(R.id.bannerViewPager) }
    private val mainProductIndicatorView by lazy { findViewById<RelativeLayout>(R.id.mainProductIndicatorView) }
    private val fuProductIndicatorView by lazy { findViewById<RelativeLayout>(R.id.fuProductIndicatorView) }

    /**
     * Recipe id sent with every request and passed to FoodMaterialActivity; it stays empty if no
     * "id" extra arrives.
     */
    private var menuId = ""

    /**
     * Remembers the status bar mode last applied, true for dark mode and false for light mode, so
     * scrollAlpha switches mode only when the threshold is crossed.
     */
    private var isStatusWhiteText = true

    /**
     * Scroll distance in pixels (100 dp) over which the toolbar background goes from transparent
     * to opaque.
     */
    private val offsetHeight =  100f.getDp()

    override fun initView(savedInstanceState: Bundle?) {

        ivBarBack.setImageResource(R.mipmap.ic_product_back_icon)

        // Every scroll change passes the current scrollY to scrollAlpha.
        scrollView.addOnScrollChangedListener { view, _, _, _, _ -> scrollAlpha(view.scrollY) }

        // The toolbar background starts fully transparent, matching scroll position zero.
        setTitleBackgroud(0, 0)

        floatView.bindScrollView(scrollView)

        // Recipe picture banner that auto-advances every 3000 ms with a 600 ms transition, has no
        // built-in indicator and is bound to the activity lifecycle.
        bannerViewPager.setScrollDuration(600)
            .registerLifecycleObserver(lifecycle)
            .setIndicatorVisibility(View.GONE)
            .setInterval(3000)
            .setAdapter(HomeBannerAdapter())
            .create()
        // Both carousels get the same setup, and each moves the first child of its own indicator
        // container.
        wrapperProductBanner(mainProductViewPager, mainProductIndicatorView)
        wrapperProductBanner(fuProductViewPager, fuProductIndicatorView)

        stepRecyclerView.layoutManager = LinearLayoutManager(this)
        stepRecyclerView.adapter = FoodStepAdapter()

        moreFoodRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        moreFoodRecyclerView.adapter = ProductRecommendFoodAdapter()


        buyBtn.onClick {
            FoodMaterialActivity.start(this, menuId)
        }
        collectBtn.onClick {
            // Returns without a request when UserManager.toLogin returns true.
            if (UserManager.toLogin(this)) return@onClick
            // The state captured before the request picks cancel or add, and the success callback
            // sets the opposite of this captured value.
            val status = collectBtn.isActivated
            val url = if (status) "http://203.0.113.10:8585/app/cookbook/collect/cancel" else "http://203.0.113.10:8585/app/cookbook/collect/add"
            OkGo.get<LzyResponse<Any>>(url)
                .params("productId", menuId)
                .tag(this)
                .execute(
                    object : SimpleHttpCallback<LzyResponse<Any>>(activity = this@FoodMenuActivity) {

                        override fun onCallSuccess(response: LzyResponse<Any>) {
                            // CollectEvent(true) is posted for both adding and cancelling.
                            EventBus.getDefault().post(CollectEvent(true))
                            collectBtn.isActivated = !status
                        }
                    }
                )
        }
        cartBtn.onClick {
            ShopCartActivity.start(this)
        }

        fetchPageInfo()
    }

    override fun setupArguments(args: Bundle?) {
        args?.apply {
            // menuId is overwritten only when the extra exists; null args or a missing key leave
            // it unchanged.
            getString("id")?.let { menuId = it }
        }
    }

    /**
     * Opts into EventBus delivery so onMessageEvent receives LoginEvent.
     */
    override fun isHaveEventBus() = true

    /**
     * Reads menuId, so it needs the id stored by setupArguments; both requests are tagged with
     * this activity.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<FoodMenuInfo>>("http://203.0.113.10:8585/app/cookbook/detail")
            .params("id", menuId)
            .tag(this)
            .execute(
                object : SimpleHttpCallback<LzyResponse<FoodMenuInfo>>() {

                    override fun onCallSuccess(response: LzyResponse<FoodMenuInfo>) {
                        // Null data leaves the views as they were.
                        response.data?.let { loadDetailInfo(it) }
                    }

                }
            )
        // 推荐更多菜谱
        if (!UserManager.isLogin()) return
        OkGo.get<LzyResponse<List<FoodMenuInfo>>>("http://203.0.113.10:8585/app/cookbook/more")
            .params("id", menuId)
            .tag(this)
            .execute(
                object : SimpleHttpCallback<LzyResponse<List<FoodMenuInfo>>>() {

                    override fun onCallSuccess(response: LzyResponse<List<FoodMenuInfo>>) {
                        // quickAdapter may be null, in which case the response is dropped.
                        moreFoodRecyclerView.quickAdapter?.setNewData(response.data)
                    }
                }
            )
    }


    /**
     * Runs on the main thread and fetches both requests again, so the more-recipes list and the
     * collect state catch up with the login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        fetchPageInfo()
    }


    /**
     * 加载菜谱详情
     */
    private fun loadDetailInfo(menuInfo: FoodMenuInfo) {
        // The banner always gets exactly one page, holding the recipe picture.
        bannerViewPager.refreshData(
            listOf(
                BannerDto().apply { bannerPic = menuInfo.pic }
            )
        )

        nameTxt.text = Common.parseEmpty(menuInfo.title)
        descTxt.text = Common.parseEmpty(menuInfo.desc)
        mainCaiTxt.text = Common.parseEmpty(menuInfo.main)
        subCaiTxt.text = Common.parseEmpty(menuInfo.assist)

        refreshProductBanner(mainProductViewPager, mainProductIndicatorView, menuInfo.mainProducts)
        refreshProductBanner(fuProductViewPager, fuProductIndicatorView, menuInfo.assistProducts)

        // stepPics is cast to a list of strings before it is handed to the step adapter.
        stepRecyclerView.quickAdapter?.setNewData(menuInfo.stepPics as List<String>?)

        // The avatar row takes main-product images first, then assist-product images, and keeps
        // the first four; with 3 main and 2 assist products it shows all three main images and the
        // first assist image.
        val avatarList = mutableListOf<String>()
        menuInfo.mainProducts?.map { Common.parseEmpty(it.image) }?.apply { if (isNotEmpty()) avatarList.addAll(this) }
        menuInfo.assistProducts?.map { Common.parseEmpty(it.image) }?.apply { if (isNotEmpty()) avatarList.addAll(this) }
        sameCategoryView.initAvatars(if (avatarList.size > 4) avatarList.subList(0, 4) else avatarList)

        // The activated state is what the collect button later reads to choose cancel or add.
        collectBtn.isActivated = menuInfo.isCollect
    }

    /**
     * 标题的透明度
     */
    private fun scrollAlpha(scrollY: Int) {
        // Within the threshold, alpha grows in proportion to scroll; with offsetHeight 300 px,
        // scrollY 150 gives 150/300*255 = 127.5, rounded to 128. Math.abs keeps negative values
        // from producing a negative alpha.
        if (scrollY <= offsetHeight) {
            val alpha = (Math.abs(scrollY) / offsetHeight.toFloat() * 255).roundToInt()
            setTitleBackgroud(0, alpha)
            if (!isStatusWhiteText) {
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        } else {
            // Beyond the threshold this runs only on the first crossing; later scrolls do nothing
            // until the view returns within range.
            if (isStatusWhiteText) {
                setTitleBackgroud(1, 0)
                UIStatusBarHelper.setStatusBarLightMode(this)
                isStatusWhiteText = false
            }
        }
    }

    /**
     * Flag 0 applies the given alpha and any other flag sets full opacity; mutate() gives this
     * background its own drawable state, so the alpha change does not reach other drawables loaded
     * from the same resource.
     */
    private fun setTitleBackgroud(flag: Int, alpha: Int) {
        if (flag == 0) {
            toolbar.background.mutate().alpha = alpha
        } else {
            toolbar.background.mutate().alpha = 255
        }
    }

    private fun refreshProductBanner(
        banner: BannerViewPager<List<ProductInfo>>,
        indicatorView: RelativeLayout,
        productList: List<ProductInfo>?
    ) {
        // Splits the products into pages of up to three; 7 products become pages [0,3), [3,6) and
        // [6,7). A null or empty list yields no pages and empties the banner.
        var newList = mutableListOf<List<ProductInfo>>()
        if (!productList.isNullOrEmpty()) {
            var position = 0
            while (position < productList.size) {
                val endIndex = Math.min(position + 3, productList.size)
                newList.add(productList.subList(position, endIndex))
                position = endIndex
            }
        }
        banner.refreshData(newList)
        // The indicator is shown only when there is more than one page.
        indicatorView.show(newList.size > 1)
    }


    private fun wrapperProductBanner(banner: BannerViewPager<List<ProductInfo>>, indicatorView: RelativeLayout) {
        // The first child of the indicator container acts as the sliding marker.
        val menuIndicator = indicatorView.getChildAt(0)
        banner.setAutoPlay(false)
            .registerLifecycleObserver(lifecycle)
            .setIndicatorVisibility(View.GONE)
            .registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // Treats a null or zero page count as 1; position 0 is handled on its own
                        // branch below.
                        val pageCount = banner.data?.size?.takeIf { it > 0 }?.toFloat() ?: 1f
                        if (position == 0) {
                            menuIndicator.translationX = 0f
                        } else {
                            // Spreads the marker evenly across the free width; with a 120 px
                            // container, a 40 px marker and 3 pages, page 1 sits at 40 px and page
                            // 2 at 80 px.
                            val offsetIndicator = (indicatorView.measuredWidth - menuIndicator.measuredWidth) / (pageCount - 1) * position
                            menuIndicator.translationX = offsetIndicator
                        }
                    }
                })
            .setAdapter(MainMaterialsBannerAdapter())
            .create()
    }


    companion object {
        /**
         * Stores the id under "id", the key setupArguments reads back.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, FoodMenuActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
