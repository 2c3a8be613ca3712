/*
 * Shows account points in two tabs, a detail list and an exchange page, on a pager tied to a
 * white-backed indicator. start puts the wanted tab in the "type" extra, and setupArguments copies
 * it into pageIndex. initView switches to that tab once the adapter is set.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.fragment.GradeDetailFragment
import com.aldania.app.android.fragment.GradeExchangeFragment
import com.aldania.app.android.util.createAndBind
import net.lucode.hackware.magicindicator.MagicIndicator

class MyGradeActivity : BaseActivity() {

    private val layoutId: Int = R.layout.activity_my_grade

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }

    private var pageIndex = 0

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {

        setActivityTitle("我的账户")

        val titles = listOf("积分明细", "积分兑换")

        // Fragment order must match titles, since position 0 pairs with the first title and
        // position 1 with the second.
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, listOf<BaseLazyLoadFragment>(GradeDetailFragment.newInstance(), GradeExchangeFragment.newInstance()), titles)
        // A limit equal to the page count keeps both fragments retained while switching tabs.
        viewPager.offscreenPageLimit = titles.size
        magicIndicator.createAndBind(viewPager, titles, warpperColor = Color.WHITE)

        // Position 0 is already the pager's default, so only a nonzero index needs to be applied.
        if (pageIndex != 0) {
            viewPager.currentItem = pageIndex
        }

    }

    override fun setupArguments(args: Bundle?) {
        // A missing key reads as 0, so only a null bundle keeps the current value.
        pageIndex = args?.getInt("type") ?: pageIndex
    }

    companion object{
        fun start(context: Context,index: Int = 0){
            val intent = Intent(context,MyGradeActivity::class.java)
            intent.putExtra("type",index)
            context.startActivity(intent)
        }
    }

}
