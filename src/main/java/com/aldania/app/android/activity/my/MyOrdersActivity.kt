/*
 * Lists orders in six status tabs that share one search box. Each text change in searchEt is
 * posted to searchTextLiveData, which getSearchLiveData hands to any OnSearchListListener caller.
 * The "type" extra carries an order status constant rather than a tab position. setupArguments
 * stores it in showStatus, and initView translates it into the tab to open.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.OnSearchListListener
import com.aldania.app.android.fragment.MyOrderFragment
import com.aldania.app.android.util.createAndBindForOrder
import com.aldania.app.android.util.RxLiveData
import com.aldania.app.android.view.textChange
import com.xw.repo.XEditText
import net.lucode.hackware.magicindicator.MagicIndicator

class MyOrdersActivity : BaseActivity(), OnSearchListListener {

    private val layoutId: Int = R.layout.activity_my_order

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }
    private val searchEt by lazy { findViewById<XEditText>(R.id.searchEt) }

    private var showStatus = Constants.OrderStatus.all

    /**
     * Single stream of search text for all tabs; it only receives values after initView hooks up
     * the text listener.
     */
    private val searchTextLiveData = RxLiveData<String>()

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("我的订单")

        val titles = listOf("全部", "待支付", "待收货", "已完成", "已取消", "退款/售后")

        // Each fragment gets its tab position 0 to 5 as its argument, matching the order of
        // titles.
        viewPager.adapter = SimpleFragmentPagerAdapter(
            supportFragmentManager, titles.indices.map { MyOrderFragment.newInstance(it) }, titles
        )
        viewPager.offscreenPageLimit = titles.size
        magicIndicator.createAndBindForOrder(viewPager, titles)

        searchEt.textChange { searchTextLiveData.postData(searchEt.textEx) }
        // Maps status constants to tab positions: for example, the pending payment status opens
        // tab 1, while the all status or any unknown status opens tab 0.
        viewPager.currentItem = when (showStatus) {
            Constants.OrderStatus.pending_payment -> 1
            Constants.OrderStatus.wait_delivery -> 2
            Constants.OrderStatus.fininshed -> 3
            Constants.OrderStatus.cancled -> 4
            Constants.OrderStatus.refund -> 5
            else -> 0
        }
    }

    override fun getSearchLiveData(): RxLiveData<String> {
        return searchTextLiveData
    }

    override fun setupArguments(args: Bundle?) {
        // Falls back to the all status both when the key is missing and when args is null.
        showStatus = args?.getInt("type", Constants.OrderStatus.all) ?: Constants.OrderStatus.all
    }

    companion object {
        fun start(context: Context, status: Int) {
            val intent = Intent(context, MyOrdersActivity::class.java)
            intent.putExtra("type", status)
            context.startActivity(intent)
        }
    }

}
