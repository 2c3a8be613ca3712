/*
 * Lists discount products with pull-to-refresh and adapter load-more, both handled by one
 * DiscountLoadMoreListener, and fades the toolbar in as the app bar collapses. initView sets up
 * the adapter, divider and load-more hook and makes the toolbar transparent, then passes
 * refreshLayout and recyclerView to the delegate's init. App bar offsets drive scrollAlpha, which
 * sets the toolbar alpha through setTitleBackgroud.
 */
package com.aldania.app.android.activity.main

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.CategoryProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.util.getDp
import kotlin.math.abs
import kotlin.math.roundToInt

class MjDiscountActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mj_discount
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mTvBarTitle by lazy { findViewById<TextView>(R.id.tv_bar_title) }
    private val mIvBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.appBarLayout) }
    private lateinit var mAdapter: CategoryProductAdapter
    private val refreshLayoutDelegate by lazy { DiscountLoadMoreListener(this) }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("满减优惠")
        toolbar.setBackgroundColor(Color.parseColor("#FF7E62"))
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = CategoryProductAdapter()
        recyclerView.adapter = mAdapter
        val divider = XLinearBuilder(this)
                .setSpacing(8f)
                .build()
        recyclerView.addItemDecoration(divider)
        // Forwards the adapter's load-more event to the delegate with the refresh layout, so both
        // paging paths share one listener.
        mAdapter.setOnLoadMoreListener({ refreshLayoutDelegate.onLoadMore(refreshLayout)}, recyclerView)
        refreshLayoutDelegate.enableAdapterLoadMore()
        mTvBarTitle.setTextColor(Color.WHITE)
        mIvBarBack.imageTintList = ContextCompat.getColorStateList(this, R.color.white)
        setTitleBackgroud(0, 0)
        // verticalOffset is zero when the bar is expanded and negative as it collapses, so
        // negating it gives a non-negative scroll distance.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset -> scrollAlpha(-verticalOffset) })
        refreshLayoutDelegate.init(refreshLayout, recyclerView)
    }

    override fun isStatusWhiteModel(): Boolean {
        return true
    }

    private val offsetHeight = getDp(50f)

    /**
     * False means the opaque background has already been applied beyond offsetHeight.
     */
    private var isStatusWhiteText = true

    // Fades the toolbar background in while scrolling up to offsetHeight, then keeps it opaque
    private fun scrollAlpha(scrollY: Int) {
        // Example: with an offsetHeight of 150, a scroll of 75 gives 75 / 150 * 255 = 127.5, which
        // rounds to 128.
        if (scrollY <= offsetHeight) {
            setTitleBackgroud(0, (abs(scrollY).toFloat() / offsetHeight * 255).roundToInt())
            if (!isStatusWhiteText) {
                isStatusWhiteText = true
            }
        } else {
            // This sets the opaque state only once; later calls return early until scrolling back
            // within range resets the flag.
            if (!isStatusWhiteText) {
                return
            }
            setTitleBackgroud(1, 0)
            isStatusWhiteText = false
        }
    }


    // Mode 0 applies the given alpha, any other mode makes the background fully opaque
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        if (mode == 0) {
            // mutate() keeps this alpha change from spreading to other views that share the same
            // background drawable state.
            toolbar.background.mutate().alpha = alpha
        } else {
            toolbar.background.mutate().alpha = 255
        }
    }


}
