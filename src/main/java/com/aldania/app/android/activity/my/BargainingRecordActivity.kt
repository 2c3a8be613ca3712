/*
 * Shows bargaining records in three tabs. Each tab is a BargainingRecordFragment created with its
 * tab index, held in a ViewPager and linked to a MagicIndicator that uses the same titles.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.fragment.BargainingRecordFragment
import com.aldania.app.android.util.createAndBind
import net.lucode.hackware.magicindicator.MagicIndicator

class BargainingRecordActivity : BaseActivity() {
    private val layoutId = R.layout.activity_bargaining_record

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }
    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("砍价记录")

        val names = listOf("进行中", "已成功", "已失败")
        // Tab i gets newInstance(i), so the order of names fixes which index each tab passes.
        // Reordering the titles changes the records each tab receives.
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, names.indices.map {
            BargainingRecordFragment.newInstance(
                it
            )
        }, names)
        // A limit of 3 covers every tab, so no fragment is destroyed when switching pages.
        viewPager.offscreenPageLimit = names.size
        magicIndicator.createAndBind(viewPager, names, R.color.c_606266)
    }
}
