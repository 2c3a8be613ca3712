/*
 * Shows a newcomer product area: a category strip across the top and a paged, pull-to-refresh
 * product list below. initView wires up the views and the refresh delegate, then fetchPageInfo
 * loads the categories. On success it builds the tab strip and selects the first category, which
 * triggers the first product load. The selected category is shared state: chooseCategory stores
 * it, and every page request made by the delegate reads its id at the moment it is sent.
 * Separately, the app bar offset drives the title bar's alpha, fading it in over the first
 * offsetHeight pixels of collapse.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.CategoryProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.showImage
import kotlin.math.abs
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class NewbornZoneActivity: BaseActivity(){

    private val layoutId = R.layout.activity_newborn_zone

    override fun getLayoutId(): Int {
        return layoutId
    }

    private lateinit var categoryProductAdapter:CategoryProductAdapter
    /**
     * Null until the first category is chosen. Page requests read its id when they are sent, so
     * updating it before requestRefresh changes what gets loaded.
     */
    private var chooseCategory:CategoryDto? = null

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("新人专区")
        ivBarBack.imageTintList = ContextCompat.getColorStateList(this,R.color.white)
        toolbar.setBackgroundColor(Color.parseColor("#FF7E62"))
        mTvBarTitle.setTextColor(Color.WHITE)
        // Starts with the toolbar background and title fully transparent, so the colour set above
        // only appears as the header scrolls away.
        setTitleBackgroud(0,0)
        // verticalOffset is zero when the bar is expanded and grows negative as it collapses, so
        // its negation is the distance scrolled.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener{ layout, verticalOffset ->
            scrollAlpha(-verticalOffset)
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        categoryProductAdapter = CategoryProductAdapter()
        recyclerView.adapter = categoryProductAdapter
        // Must run before fetchPageInfo, because the category callback ends in requestRefresh on
        // this delegate.
        refreshLayoutDelegate.init(refreshLayout,recyclerView,true,false)
        fetchPageInfo()
    }

    private fun chooseCategory(category:CategoryDto){
        // Tapping the tab that is already selected returns here, so the same category is not
        // reloaded twice.
        if (this.chooseCategory?.id == category.id ){
            return
        }
        this.chooseCategory = category
        // Reloads from the first page; loadPage picks up the new chooseCategory id.
        refreshLayoutDelegate.requestRefresh(true)
    }


    private val refreshLayout:SmartRefreshLayout by lazy { findViewById(R.id.refreshLayout)}
    private val recyclerView:RecyclerView by lazy { findViewById(R.id.recyclerView)}
    private val appBarLayout: AppBarLayout by lazy { findViewById(R.id.appBarLayout) }
    private val magicIndicator:MagicIndicator by lazy { findViewById(R.id.magicIndicator) }
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val ivBarBack: AppCompatImageView by lazy { findViewById(R.id.iv_bar_back) }
    private val mTvBarTitle: TextView by lazy { findViewById(R.id.tv_bar_title) }

    /**
     * Cleared on each successful category fetch, even when the new list is empty.
     */
    private val categoryList = arrayListOf<CategoryDto>()


    /**
     * Created on first use in initView. It supplies pages to the refresh layout through loadPage
     * and reports each result back through the two callbacks, together with the page number that
     * was requested.
     */
    private val refreshLayoutDelegate by lazy{ object:SimpleOnRefreshLoadMoreListener(){
        override fun invokeActivity(block: (BaseActivity) -> Unit) {
            block.invoke(this@NewbornZoneActivity)
        }
        override fun loadPage(
            page: Int,
            actionSuccess: (Int, List<Any?>) -> Unit,
            actionError: (Int, String) -> Unit
        ) {
            // Tagged with the activity so OkGo can cancel it by that tag. The category id is read
            // here, at request time, not when the delegate was created.
            OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.1:8585/app/product/newcomer")
                .tag(this@NewbornZoneActivity)
                .params("pageSize",Constants.PAGE_SIZE)
                .params("pageNum",page)
                .params("categoryId",chooseCategory?.id)
                .execute(object: SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false){
                    override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                        actionSuccess(page,response.data)
                    }

                    override fun onCallError(error: String) {
                        // The base error handling runs before the delegate is told that this page
                        // failed.
                        super.onCallError(error)
                        actionError(page,error)
                    }
                })
        }
    }}

    override fun fetchPageInfo() {

        OkGo.get<LzyResponse<List<CategoryDto>>>("http://203.0.113.1:8585/app/product/category/list")
            .tag(this)
            .execute(object :SimpleHttpCallback<LzyResponse<List<CategoryDto>>>(){
                override fun onCallSuccess(response: LzyResponse<List<CategoryDto>>) {
                    val data = response.data
                    categoryList.clear()
                    // A null or empty list leaves no tabs and never triggers a product load.
                    if (data.isNullOrEmpty().not()) {
                        categoryList.addAll(data)
                        initMagicIndicator(data)
                        // The first category becomes the default selection, and its first page is
                        // requested.
                        chooseCategory(data[0])
                    }
                }
            })
    }



    /**
     * Records which side of offsetHeight the bar was last set for, so the fully opaque state is
     * applied only once per crossing.
     */
    private var isStatusWhiteText: Boolean = true
    private val offsetHeight = getDp(100f)

    // Fades the title bar in while the header scrolls out, then keeps it fully opaque
    private fun scrollAlpha(scrollY:Int){
        if (scrollY <= offsetHeight) {
            // Example: if offsetHeight were 300 pixels and the bar had scrolled 150, alpha is 0.5
            // × 255 = 127.5, rounded to 128; at 0 the bar is fully transparent.
            val progress = ((abs(scrollY).toFloat() / offsetHeight) * 255).roundToInt()
            setTitleBackgroud(0, progress)
            if (isStatusWhiteText.not()) {
                // Re-arms the flag so that the next crossing past offsetHeight applies full
                // opacity again.
                isStatusWhiteText = true
            }
        } else {
            if (isStatusWhiteText.not()) {
                // Already made opaque by an earlier call, so further scrolling skips the repeated
                // update.
                return
            }
            setTitleBackgroud(1,0)
            isStatusWhiteText = false
        }
    }

    /**
     * State 0 applies the given alpha (0 to 255) to both the background and the title; any other
     * state forces both fully opaque.
     */
    private fun setTitleBackgroud(state: Int, alpha: Int) {
        if (state == 0) {
            // mutate gives this view its own drawable state, so the alpha change does not leak to
            // other users of the same drawable.
            toolbar.background.mutate().alpha = alpha
            mTvBarTitle.alpha = alpha / 255f
        } else {
            toolbar.background.mutate().alpha = 255
            mTvBarTitle.alpha = 1f
        }
    }


    private fun initMagicIndicator(data:List<CategoryDto>) {

        // The helper animates the strip's selection change with an overshoot over 300 ms whenever
        // handlePageSelected is called.
        val mHelper = FragmentContainerHelper(magicIndicator)
        mHelper.setInterpolator(OvershootInterpolator(2.0f))
        mHelper.setDuration(300)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.rightPadding = 0
        commonNavigator.leftPadding = 0
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return data.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val itemData = data[index]
                val commonPagerTitleView = CommonPagerTitleView(context)
                // Inflating against magicIndicator without attaching gives the item layout params
                // from that parent, while the title view stays its owner.
                val itemLayout = LayoutInflater.from(context).inflate(R.layout.item_newborn_zone_header, magicIndicator, false)
                val cateImage = itemLayout.findViewById<ImageView>(R.id.cateImage)
                cateImage.showImage(itemData.pic)
                val categoryText = itemLayout.findViewById<TextView>(R.id.categoryText)
                categoryText.text = itemData.cateName
                val tabItemLayout = itemLayout.findViewById<View>(R.id.tabItemLayout)

                commonPagerTitleView.contentView = itemLayout
                commonPagerTitleView.setPadding(getDp(4),0,getDp(4),0)
                // Selection is shown only by toggling the activated state of tabItemLayout.
                // onLeave and onEnter are empty, so there is no partial transition.
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        tabItemLayout.isActivated = true
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tabItemLayout.isActivated = false
                    }

                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: Float,
                        leftToRight: Boolean
                    ) {

                    }

                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: Float,
                        leftToRight: Boolean
                    ) {

                    }
                }


                // A click moves the strip's selection first, then switches the category; the
                // switch is skipped if the id has not changed.
                commonPagerTitleView.setOnClickListener {
                    mHelper.handlePageSelected(index)
                    chooseCategory(data[index])
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // No indicator is drawn under the tabs.
                return null
            }
        }
        magicIndicator.navigator = commonNavigator

    }




}
