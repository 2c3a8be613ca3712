/*
 * Shows coupons in three swipeable tabs with a linked tab indicator. It opens on a tab chosen by
 * the "type" extra, which start writes and setupArguments reads into pageIndex. initView then
 * builds the pager and jumps to that tab. pageIndex must be set before initView runs for the jump
 * to take effect.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.fragment.MyCouponFragment
import com.aldania.app.android.util.createAndBind
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.view.onClick
import net.lucode.hackware.magicindicator.MagicIndicator

class MyCouponActivity : BaseActivity() {

    private val layoutId: Int = R.layout.activity_my_coupon

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }
    private val getMoreCouponBtn by lazy { findViewById<View>(R.id.getMoreCouponBtn) }

    /**
     * Tab position to open, from 0 to 2; it stays 0 when no index is passed.
     */
    private var pageIndex = 0

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {

        setActivityTitle("优惠券")

        val titles = listOf("未使用", "已使用", "已失效")
        // Each fragment gets its tab position 0 to 2, so fragments line up with titles by index.
        viewPager.adapter =
            SimpleFragmentPagerAdapter(supportFragmentManager, titles.indices.map { MyCouponFragment.newInstance(it) }, titles)
        // With three pages, a limit of 3 keeps every tab's fragment alive while swiping.
        viewPager.offscreenPageLimit = titles.size
        magicIndicator.createAndBind(viewPager, titles, R.color.c_606266)

        getMoreCouponBtn.onClick {
            ActivityMessenger.startActivity(this@MyCouponActivity, CouponCenterActivity::class.java)
        }

        if (pageIndex != 0) {
            viewPager.currentItem = pageIndex
        }
    }

    override fun setupArguments(args: Bundle?) {
        // Bundle.getInt yields 0 for a missing key, so the fallback only applies when args is
        // null; start(context, 2) gives pageIndex 2.
        pageIndex = args?.getInt("type") ?: pageIndex
    }

    companion object {
        fun start(context: Context, index: Int = 0) {
            val intent = Intent(context, MyCouponActivity::class.java)
            intent.putExtra("type", index)
            context.startActivity(intent)
        }
    }
}
