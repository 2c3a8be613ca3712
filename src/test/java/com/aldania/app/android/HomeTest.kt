/*
 * Tests the home tab of MainActivity: its blocks and paged feeds, the delivery card, the banner's
 * targets, the address chooser and the entry buttons. Screens are started and read through
 * ShellSteps helpers, and server state is set either through api or directly on TestServer.server.
 * Every test is followed by a logout, so each begins as a guest and the banner test can check the
 * guest case before it logs in.
 */
package com.aldania.app.android

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.aldania.app.android.activity.main.BargainingActivity
import com.aldania.app.android.activity.main.BrowserActivity
import com.aldania.app.android.activity.main.LimitDiscountActivity
import com.aldania.app.android.activity.main.LocationActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.MjDiscountActivity
import com.aldania.app.android.activity.main.NewProductActivity
import com.aldania.app.android.activity.main.SearchActivity
import com.aldania.app.android.activity.main.VipZoneActivity
import com.aldania.app.android.activity.my.CouponCenterActivity
import com.aldania.app.android.activity.my.LoginActivity
import com.aldania.app.android.activity.my.MessageCenterActivity
import com.aldania.app.android.activity.product.NewbornZoneActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.fragment.HomeFragment
import com.aldania.app.android.manager.UserManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import q.rorbin.badgeview.Badge
import com.aldania.app.android.ShellSteps.api
import com.aldania.app.android.ShellSteps.lazyField
import com.aldania.app.android.ShellSteps.opened
import com.aldania.app.android.ShellSteps.startApp

/** H1–H4: the home tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class HomeTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    @After fun logOut() = UserManager.logout {}

    private fun MainActivity.home() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()

    /**
     * Picks the child fragment whose "type" argument equals index and returns the first
     * RecyclerView in its view, or null while that fragment has no view yet.
     */
    private fun MainActivity.feed(index: Int) = home().childFragmentManager.fragments.first { it.arguments?.getInt("type") == index }
        .view?.allViews()?.filterIsInstance<RecyclerView>()?.firstOrNull()

    /**
     * Reads and removes the newest started intent, so each call sees only the screen opened since
     * the previous call.
     */
    private fun MainActivity.startedClass() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun homeShowsItsBlocksAndPagedFeeds() {
        loginAs("13900000061")
        val main = startApp()
        // The badge must show the sum of both unread counters, read from the server as this user.
        val unread = api("app/message/notify/unreadNum")["data"].asInt + api("app/message/system/unreadNum")["data"].asInt
        assertTrue(idleUntil { main.textView("新人专享券") != null && main.home().lazyField<Badge>("unReadMessageView").badgeNumber == unread })
        listOf("苹果", "新鲜水果", "限时折扣", "满30减5", "热门商品", "全品类通用").forEach { assertNotNull(it, main.textView(it)) }
        val hot = main.feed(0)!!
        // The first feed shows six products until a load-more through the bottom pager's first
        // SmartRefreshLayout adds more.
        assertTrue(idleUntil { hot.adapter!!.itemCount == 6 })
        main.findViewById<ViewPager>(R.id.bottomPager).allViews().filterIsInstance<SmartRefreshLayout>().first().autoLoadMore()
        assertTrue(idleUntil { hot.adapter!!.itemCount > 6 })
        // Climbs from the 新品上新 label to the first ancestor with a click listener; feed 3 is then
        // expected to list 丹东草莓.
        generateSequence(main.textView("新品上新") as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertTrue(idleUntil { main.feed(3)?.allViews().orEmpty().any { it is TextView && it.text == "丹东草莓" } })
    }

    @Test
    fun homeShowsTheDeliveryCardForAnOrderOnItsWay() {
        loginAs("13900000062")
        // Buys and pays for one item, then sets the order to status 21 on the server; the home tab
        // is expected to show the card text below for it.
        val order = api("app/product/order/buy?productSkuId=100101&num=1")["data"].asJsonObject
        TestServer.server.payOrder(order["no"].asString)
        TestServer.server.setOrderStatus(order["id"].asString, 21)
        val main = startApp()
        assertTrue(idleUntil { main.textView("骑手正在赶往商家") != null })
    }

    @Test
    fun bannerTapOpensWhatItsTypeSays_guestIsAskedToLogIn() {
        val main = startApp()
        val pager = main.findViewById<View>(R.id.bannerViewPager).findViewById<ViewPager2>(R.id.vp_main)
        // Jumps to position without animation, idles briefly so the page is bound, then clicks its
        // item view through ViewPager2's inner RecyclerView (child 0) and returns the intent that
        // click started.
        fun tap(position: Int): Intent {
            pager.setCurrentItem(position, false)
            idleUntil(300)
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return shadowOf(main).nextStartedActivity
        }
        assertTrue(idleUntil { (pager.adapter?.itemCount ?: 0) == 3 })
        // As a guest the newcomer block is hidden and a banner tap opens LoginActivity; after
        // logging in, the same banner opens ProductDetailActivity with id 1003.
        assertFalse(main.findViewById<View>(R.id.newUserLayout).isShown)
        assertEquals(LoginActivity::class.java.name, tap(0).component!!.className)
        loginAs("13900000063")
        val product = tap(0)
        assertEquals(ProductDetailActivity::class.java.name, product.component!!.className)
        assertEquals("1003", product.getStringExtra("id"))
        // Banner 2 opens BrowserActivity and passes the banner's title as the title extra.
        val web = tap(2)
        assertEquals(BrowserActivity::class.java.name, web.component!!.className)
        assertEquals("春季鲜蔬节", web.getStringExtra("title"))
    }

    @Test
    fun addressChipChoosesTheDeliveryAddress_outOfRangeIsRefused() {
        loginAs("13900000064")
        // Two addresses for this user: the first is refused below and the second is accepted.
        api("address/app/addAddress", """{"consignee":"王五","phone":"13900000064","province":"北京市","city":"北京市","county":"朝阳区","address":"望京SOHO","latitude":"39.99","longitude":"116.48"}""")
        api("address/app/addAddress", """{"consignee":"王五","phone":"13900000064","province":"浙江省","city":"杭州市","county":"西湖区","address":"文三路100号","latitude":"30.28","longitude":"120.13"}""")
        val main = startApp()
        main.findViewById<View>(R.id.communityBtn).performClick()
        val location = opened(main, LocationActivity::class.java)
        val rows = location.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both rows and for a dialog offering 取消, which is dismissed before any row is
        // clicked.
        assertTrue(idleUntil { rows.childCount == 2 && location.textView("取消") != null })
        location.textView("取消")!!.performClick()
        rows.getChildAt(0).performClick()
        // The first address gets a message that delivery is not offered there, and confirming it
        // leaves the screen open.
        assertTrue(idleUntil { location.shownTexts().any { it.contains("暂未开通配送服务") } })
        location.textView("确认")!!.performClick()
        rows.getChildAt(1).performClick()
        // Choosing the second address finishes LocationActivity with a result.
        assertTrue(idleUntil { location.isFinishing })
        // Robolectric does not hand that result back by itself, so the test passes the finishing
        // activity's result code and data to main; the home bar then shows the chosen address
        // line.
        shadowOf(main).receiveResult(location.intent, shadowOf(location).resultCode, shadowOf(location).resultIntent)
        assertTrue(idleUntil { main.textView("文三路100号") != null })
    }

    @Test
    fun entriesOpenTheirScreens() {
        loginAs("13900000065")
        val main = startApp()
        // The wait's result is not asserted; the click below fails if 草莓 never appears.
        idleUntil { main.textView("苹果") != null }
        main.textView("草莓")!!.performClick()
        // A hot search term starts a screen with that term as the keyword extra.
        assertEquals("草莓", shadowOf(main).nextStartedActivity.getStringExtra("keyword"))
        mapOf(
            R.id.searchBtn to SearchActivity::class.java, R.id.bargainingView to BargainingActivity::class.java,
            R.id.newUserHeaderView to NewbornZoneActivity::class.java, R.id.mjDiscountView to MjDiscountActivity::class.java,
            R.id.newRecommendView to NewProductActivity::class.java, R.id.limitDiscountLayout to LimitDiscountActivity::class.java,
            R.id.vipAreaView to VipZoneActivity::class.java, R.id.alertBtn to MessageCenterActivity::class.java,
        ).forEach { (id, screen) ->
            main.findViewById<View>(id).performClick()
            // startedClass consumes the intent, so each entry is checked only against the screen
            // its own click opened.
            assertEquals(screen.name, main.startedClass())
        }
        main.textView("领券")!!.performClick()
        assertEquals(CouponCenterActivity::class.java.name, main.startedClass())
    }
}
