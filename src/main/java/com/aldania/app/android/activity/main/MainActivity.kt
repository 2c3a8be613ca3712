/*
 * Hosts the main screen, where the clickable children of tabLayout select pages of a
 * NoScrollViewPager holding the home, category, cart and mine fragments through setCurrentItem,
 * which also records the choice in tabIndex and switches the status bar mode. The starting tab and
 * an optional bargaining id arrive through setupArguments and onNewIntent, and tabIndex is written
 * back under the same "type" key whenever state is saved. A badge on the cart tab follows
 * ShopCartManager's total through the listener registered in initView and removed in onDestroy.
 * For a logged-in user, pending-payment orders trigger a dialog that offers to open them.
 */
package com.aldania.app.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.fragment.CategoryFragment
import com.aldania.app.android.fragment.HomeFragment
import com.aldania.app.android.fragment.MineFragment
import com.aldania.app.android.fragment.ShopCartFragment
import com.aldania.app.android.manager.OnShopCartChangeListener
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.updateApp
import com.aldania.app.android.view.NoScrollViewPager
import com.aldania.app.android.activity.my.MyOrdersActivity
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MainActivity : BaseActivity(), OnShopCartChangeListener {

    private val layoutId: Int = R.layout.activity_main
    private val tabLayout by lazy { findViewById<LinearLayout>(R.id.tabLayout) }
    private val viewPager by lazy { findViewById<NoScrollViewPager>(R.id.viewPager) }
    /**
     * Built on first access, so the gravity offset uses the widths the tab-3 image and label have
     * at that moment; with widths 100 and 60 the horizontal offset is (100 - 60) / 2 = 20 minus
     * getDp(7).
     */
    private val badgeView: Badge by lazy {
        val tab3Img = findViewById<View>(R.id.mainTab3)
        val tab3Txt = findViewById<View>(R.id.mainTab3Txt)
        QBadgeView(this)
            .bindTarget(tab3Img)
            .setBadgeTextSize(10f, true)
            .setBadgePadding(2f, true)
            .setShowShadow(false)
            .stroke(ContextCompat.getColor(this, R.color.white), 1f, true)
            .setGravityOffset((tab3Img.width - tab3Txt.width) / 2f - getDp(7), 0f, false)
            .setOnDragStateChangedListener(null)
    }
    private var helpBargainingId: String? = null
    /**
     * -1 means no tab is selected yet, which tells setCurrentItem there is no previous tab to
     * deactivate.
     */
    private var tabIndex: Int = -1

    companion object {
        /**
         * The "type" and "bargainingId" extras are read back by setupArguments and onNewIntent;
         * the default -1 requests no particular tab.
         */
        fun start(context: Context, index: Int = -1, bargainingId: String? = null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("bargainingId", bargainingId)
            intent.putExtra("type", index)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        for (index in 0 until tabLayout.childCount) {
            tabLayout.getChildAt(index).setOnClickListener {
                setCurrentItem(index)
            }
        }
        // Keeps every page alive; the fragment order below must match the tab order, because
        // setCurrentItem uses one index for both.
        viewPager.offscreenPageLimit = tabLayout.childCount
        val fragments = listOf<BaseLazyLoadFragment>(
            HomeFragment.newInstance(),
            CategoryFragment.newInstance(),
            ShopCartFragment.newInstance(),
            MineFragment.newInstance()
        )
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments)
        // A negative index means no tab was requested, so the first page is shown.
        setCurrentItem(if (tabIndex < 0) 0 else tabIndex)
        // Registered before init so that any cart change made while initialising reaches
        // loadCartNumber.
        ShopCartManager.getInstance().addOnListChangedListener(this)
        // Posted so that the first badge update can run after layout, when the tab widths used by
        // badgeView are measured.
        tabLayout.post {
            loadCartNumber()
        }
        showHelpBargaining(helpBargainingId)
        ShopCartManager.getInstance().init()
        if (UserManager.isLogin())
            // pageSize 2 fetches at most two orders, which is enough to choose between the single
            // and plural wording below.
            OkGo.get<LzyResponse<List<OrderInfo>>>("http://203.0.113.1:8585/app/product/order/list")
                .params("pageSize", 2)
                .params("pageNum", Constants.START_PAGE_NO)
                .params("status", Constants.OrderStatus.pending_payment)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<List<OrderInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<OrderInfo>>) {
                    val size = response.data?.size ?: 0
                    if (size > 0) { // 如果存在待支付订单
                        // One order keeps the singular wording; two or more drop it.
                        val message = "您有${if (size > 1) "" else "一笔"}待支付的订单"
                        MessageInfoDialog.Builder(this@MainActivity)
                            .title("提示")
                            .content(message)
                            .cancleText("取消")
                            .okText("去查看")
                            .okClick {
                                MyOrdersActivity.start(this@MainActivity, Constants.OrderStatus.pending_payment)
                            }.build().show()
                    }
                }
            })
        updateApp(true)
    }

    private fun showHelpBargaining(bargainingId: String?) {
        // A null or empty id does nothing; otherwise the detail screen is opened from the block
        // handed to UserManager.toLogin.
        if (bargainingId.isNullOrEmpty()) return
        UserManager.toLogin(this) {
            BargainingDetailActivity.start(this, bargainingId, true)
        }
    }

    override fun onCartCountChange(isFormCart: Boolean, dataDto: CartProductInfo) {
        loadCartNumber()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", tabIndex)
    }

    private fun loadCartNumber() {
        val count : Int = ShopCartManager.getInstance().getTotalCount()
        // At zero or below the badge is hidden, animating only if it was showing a number.
        if (count > 0) badgeView.setBadgeNumber(count)
        else badgeView.hide(badgeView.badgeNumber > 0)
    }

    override fun onCartDataChange() {
        loadCartNumber()
    }

    /**
     * 修改选中的tab
     */
    private fun setCurrentItem(position: Int) {
        // The cart tab requires login; without it the method returns before changing the tab,
        // tabIndex or the pager.
        if (position == 2 && !UserManager.isLogin()) { // 购物车
            UserManager.toLogin(this)
            return
        }
        if (tabIndex != -1) {
            tabLayout.getChildAt(tabIndex).isActivated = false
        }
        tabLayout.getChildAt(position).isActivated = true
        tabIndex = position
        viewPager.currentItem = tabIndex
        // The first tab gets a dark status bar and every other tab a light one.
        if (tabIndex == 0) {
            UIStatusBarHelper.setStatusBarDarkMode(this)
        } else {
            UIStatusBarHelper.setStatusBarLightMode(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val index : Int = intent?.getIntExtra("type", -1) ?: -1
        // Only 0 to 3 are accepted, matching the four pages; other values keep the current tab,
        // but the bargaining id is still handled.
        if (index >= 0 && index < 4) setCurrentItem(index)
        showHelpBargaining(intent?.getStringExtra("bargainingId"))
    }

    override fun onSaveIntent(savedInstanceState: Bundle) {
        super.onSaveIntent(savedInstanceState)
        // Uses the same "type" key as onSaveInstanceState, so setupArguments can restore the tab.
        savedInstanceState.putInt("type", tabIndex)
    }

    override fun setupArguments(args: Bundle?) {
        helpBargainingId = args?.getString("bargainingId")
        // A missing key or a null bundle leaves tabIndex unchanged.
        tabIndex = args?.getInt("type", tabIndex) ?: tabIndex
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in initView, so cart changes stop reaching this activity once
        // it is destroyed.
        ShopCartManager.getInstance().removeOnListChangedListener(this)
    }

    override fun getPageType(): Int = 2

    override fun isStatusWhiteModel(): Boolean = true
}
