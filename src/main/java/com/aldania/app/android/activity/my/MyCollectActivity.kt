/*
 * Shows the user's saved items in two tabs, products and recipes. Each tab is a lazily loading
 * fragment held in a ViewPager. A MagicIndicator tab bar is bound to the pager, and both use the
 * same title list.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.fragment.MyCollectMenuFragment
import com.aldania.app.android.fragment.MyCollectProductFragment
import com.aldania.app.android.util.createAndBind
import net.lucode.hackware.magicindicator.MagicIndicator

class MyCollectActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_bargaining_record

    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val magicIndicator: MagicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("收藏")
        // The titles are listed in the same order as the fragments below: "商品" for the product
        // fragment and "菜谱" for the recipe fragment.
        val titleList = listOf("商品", "菜谱")
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, listOf<BaseLazyLoadFragment>(
                MyCollectProductFragment.newInstance(),
                MyCollectMenuFragment.newInstance()
        ), titleList)
        // With two titles the limit is 2, which is more than the number of other pages, so
        // ViewPager keeps both fragments alive instead of destroying one when the user switches
        // tabs.
        viewPager.offscreenPageLimit = titleList.size
        // Builds the tab bar from the same title list, so adding a tab means updating the titles
        // and the fragment list together.
        magicIndicator.createAndBind(viewPager, titleList, R.color.c_606266)
    }
}
