/*
 * Shows a limited-time discount screen: a list of time slots is fetched over HTTP and turned into
 * one pager page and one custom tab per slot, with the tab bar and pager kept in step. The fetch
 * runs on first display, on pull-to-refresh and whenever a tab's countdown ends, and each
 * successful non-empty result rebuilds the pager adapter, the navigator and the page listener from
 * scratch. Separately, the app bar's scroll offset drives toolbar background and title opacity,
 * fading them in and then latching them fully opaque.
 */
package com.aldania.app.android.activity.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.CategoryProductAdapter
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Protocol
import com.aldania.app.android.entity.LimitDiscountTabEntity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.fragment.LimitCountInnerFragment
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.getDp
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.count.CountdownView
import com.aldania.app.android.view.count.DynamicConfig
import com.aldania.app.android.dialog.MessageInfoDialog

import kotlin.math.abs
import kotlin.math.roundToInt

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class LimitDiscountActivity : BaseActivity() {
    private lateinit var mAdapter: CategoryProductAdapter

    override fun getLayoutId(): Int = R.layout.activity_limit_discount

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val bottomPager: ViewPager by lazy { findViewById<ViewPager>(R.id.bottomPager) }
    private val mTvBarTitle by lazy { findViewById<TextView>(R.id.tv_bar_title) }
    private val mIvBarBack: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    private val refreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.appBarLayout) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }
    private val ruleBtn by lazy { findViewById<View>(R.id.ruleBtn) }
    /**
     * Shared by every tab's countdown; when any countdown finishes, the whole slot list is fetched
     * again and all tabs and pages are rebuilt.
     */
    internal val mOnCountdownEndListener =
        CountdownView.OnCountdownEndListener { fetchPageInfo() }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("限时折扣")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c_fd3f3f))
        mAdapter = CategoryProductAdapter()
        mTvBarTitle.setTextColor(Color.WHITE)
        mIvBarBack.imageTintList = ContextCompat.getColorStateList(this, R.color.white)
        // Starts with a fully transparent toolbar background and an invisible title, matching an
        // unscrolled app bar.
        setTitleBackgroud(0, 0)
        // AppBarLayout reports offsets as zero or negative while collapsing, so negating gives a
        // non-negative scroll distance.
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            scrollAlpha(-verticalOffset)
        }
        ruleBtn.onClick {
            // The rule text is loaded through Protocol and shown in a left-aligned dialog only
            // once the callback delivers a title and content.
            Protocol.limitDiscountRule.getProtocol { title, content ->
                MessageInfoDialog.Builder(this)
                    .title(title)
                    .gravity(Gravity.LEFT)
                    .content(content)
                    .okText("确认")
                    .build().show()
            }
        }
        refreshLayout.setOnRefreshListener {
            fetchPageInfo()
        }
        // Called last so that the refresh listener and scroll listener are already in place when
        // the first result arrives.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // Tagging with the activity lets pending requests be cancelled as a group by that tag.
        OkGo.get<LzyResponse<List<LimitDiscountTabEntity>>>("http://203.0.113.10:8585/app/activity/discountLimit/timeList")    // 请求方式和请求url
            .tag(this)                                 // 请求的 tag, 主要用于取消对应的请求
            .execute(object :
                SimpleHttpCallback<LzyResponse<List<LimitDiscountTabEntity>>>(false) {
                // The refresh spinner is finished after the tabs are built, and also on the error
                // path, so it stops whether the call succeeds or fails.
                override fun onCallSuccess(response: LzyResponse<List<LimitDiscountTabEntity>>) {
                    initMagicIndicator(response.data)
                    refreshLayout.finishRefresh()
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    refreshLayout.finishRefresh()
                }
            })
    }

    private fun initMagicIndicator(tabTitles: List<LimitDiscountTabEntity>?) {
        // A null or empty result leaves the current tabs and pages untouched instead of clearing
        // them.
        if (tabTitles.isNullOrEmpty()) return
        val list = tabTitles.mapIndexed { index, limitDiscountTabEntity ->
            return@mapIndexed LimitCountInnerFragment.newInstance(index, limitDiscountTabEntity,)
        }


        // A new adapter with fresh fragments replaces the old one on every successful fetch;
        // fragment index matches tab index.
        bottomPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, list)
        // Keeps every page alive, so switching tabs never recreates a slot's fragment.
        bottomPager.offscreenPageLimit = list.size

        val commonNavigator = CommonNavigator(this)
        commonNavigator.setRightPadding(0)
        commonNavigator.setLeftPadding(0)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                // Inflated with no parent because CommonPagerTitleView becomes its container via
                // contentView.
                val view: View = LayoutInflater.from(context).inflate(R.layout.view_limit_discount_pager, null)
                val txtTab = view.findViewById<TextView>(R.id.tabTxt)
                val txtSubTab = view.findViewById<TextView>(R.id.tabSubTxt)
                val countdownView = view.findViewById<CountdownView>(R.id.countdownView)
                val tabItemLayout = view.findViewById<View>(R.id.tabItemLayout)
                val limitDiscountTabEntity = tabTitles[index]
                // The entity fills the tab texts and countdown and receives the shared end
                // listener, tying each countdown's expiry back to a refetch.
                limitDiscountTabEntity.wrapperSubTitle(txtTab, txtSubTab, countdownView, mOnCountdownEndListener)
                commonPagerTitleView.contentView = view
                commonPagerTitleView.onPagerTitleChangeListener =
                    object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        // Restyling is skipped for hidden countdowns; a visible one takes the
                        // highlight color on selection and the dark text color on deselection.
                        override fun onSelected(index: Int, totalCount: Int) {
                            tabItemLayout.isActivated = true
                            if(countdownView.visibility == View.VISIBLE) {
                                val color = ContextCompat.getColor(this@LimitDiscountActivity, R.color.c_fd3f3f)
                                countdownView.dynamicShow(
                                    DynamicConfig.Builder()
                                        .setSuffixTextColor(color)
                                        .setBackgroundInfo(
                                            DynamicConfig.BackgroundInfo().setColor(
                                                color
                                            )
                                        )
                                        .build()
                                )
                            }
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            tabItemLayout.isActivated = false
                            if(countdownView.visibility == View.VISIBLE) {
                                val color = ContextCompat.getColor(this@LimitDiscountActivity, R.color.c_333333)
                                countdownView.dynamicShow(
                                    DynamicConfig.Builder()
                                        .setSuffixTextColor(color)
                                        .setBackgroundInfo(
                                            DynamicConfig.BackgroundInfo().setColor(
                                                color
                                            )
                                        )
                                        .build()
                                )
                            }
                        }

                        // Left empty, so tabs change style only at selection boundaries, not
                        // gradually during a swipe.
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
                // Setting the page fires onPageSelected below, which is what moves the tab
                // selection.
                commonPagerTitleView.setOnClickListener {
                    bottomPager.currentItem = index
                }
                return commonPagerTitleView
            }

            // Returning null draws no underline or other indicator; selection is shown only
            // through the title views.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }

        magicIndicator.navigator = commonNavigator
        // Drives the indicator from page selections with a 300 ms overshoot animation; scroll
        // offsets are not forwarded, only selected positions.
        val fragmentContainerHelper = FragmentContainerHelper(magicIndicator)
        fragmentContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
        fragmentContainerHelper.setDuration(300)
        // Without clearing, each refetch would add another listener and every page change would be
        // handled once per past fetch.
        bottomPager.clearOnPageChangeListeners()
        bottomPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                fragmentContainerHelper.handlePageSelected(position)
            }
        })
    }

    /**
     * Scroll distance over which the toolbar fades from transparent to opaque.
     */
    private val offsetHeight = getDp(50f)
    /**
     * Latch recording that the toolbar is still in the fading range, so the opaque state is
     * applied once per crossing rather than on every offset event.
     */
    private var isStatusWhiteText = true

    // Fades the toolbar in while the app bar scrolls through the first offsetHeight pixels
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {

            // Alpha is linear in distance: with offsetHeight 150 and scrollY 75, 75 / 150 * 255 =
            // 127.5, rounded to 128; scrollY 0 gives 0 and scrollY 150 gives 255.
            setTitleBackgroud(
                0,
                (abs(scrollY) / offsetHeight.toFloat() * 255).roundToInt()
            )
            if (!isStatusWhiteText) {
                isStatusWhiteText = true
            }
        } else {
            // Already opaque from an earlier event beyond the threshold, so nothing needs to
            // change until the bar scrolls back into range.
            if (!isStatusWhiteText) return
            setTitleBackgroud(1, 0)
            isStatusWhiteText = false
        }
    }

    /**
     * State 0 applies the given alpha (0 to 255) to the background and the same fraction to the
     * title; any other state forces both fully opaque and ignores alpha.
     */
    private fun setTitleBackgroud(state: Int, alpha: Int) {
        if (state == 0) {
            // mutate() gives this toolbar its own drawable state, so changing alpha does not alter
            // other views sharing the same background resource.
            toolbar.background.mutate().alpha = alpha
            mTvBarTitle.alpha = alpha / 255f
        } else {
            toolbar.background.mutate().alpha = 255
            mTvBarTitle.alpha = 1f
        }
    }

    override fun isStatusWhiteModel(): Boolean {
        return true
    }

}
