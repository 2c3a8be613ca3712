/*
 * Tests the Mine tab and the screens it opens: profile counters, sign-in, coupons, points, the VIP
 * center and favourites. Steps helpers open screens, wait for texts and check toasts, and each
 * test prepares its server state with api calls or on TestServer.server. Every test begins logged
 * out, then most log in as their own user, so points, coupons and favourites start apart.
 */
package com.aldania.app.android

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.Steps.api
import com.aldania.app.android.Steps.await
import com.aldania.app.android.Steps.open
import com.aldania.app.android.Steps.openMain
import com.aldania.app.android.Steps.tap
import com.aldania.app.android.Steps.toast
import com.aldania.app.android.activity.main.BrowserActivity
import com.aldania.app.android.activity.my.LoginActivity
import com.aldania.app.android.activity.my.CouponCenterActivity
import com.aldania.app.android.activity.my.MyCollectActivity
import com.aldania.app.android.activity.my.MyCouponActivity
import com.aldania.app.android.activity.my.MyGradeActivity
import com.aldania.app.android.activity.my.VipCenterActivity
import com.aldania.app.android.activity.product.PayOrderActivity
import com.aldania.app.android.activity.product.FoodMenuActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import android.content.Intent
import com.aldania.app.android.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.fragment.MineFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** M1 Mine tab, M2 sign-in, M3 coupons, M4 points, M5 VIP center, M6 favourites. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class MineTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /** The signed-in user lives in memory across tests; each test starts logged out. */
    @Before fun logOut() = UserManager.logout {}

    /** A paid order of 79.90 gives the user 79 points. */
    private fun earnPoints() {
        // Buys one of SKU 500301 and pays for it on the server; the test stops here if payOrder
        // reports false.
        val order = api("app/product/order/buy", """{"productSkuId":"500301","num":1}""").asJsonObject
        assertTrue(TestServer.server.payOrder(order["no"].asString))
    }

    @Test
    fun mineTabShowsProfileCountersAndOpensEveryEntry() {
        loginAs("13800001601")
        val mine = openMain(3)
        // The profile name, the sign-in entry, both coupon packs with their prices and a ￥32.80
        // figure must all show once the tab has loaded.
        mine.await("用户1601", "签到", "会员券包", "生鲜券包", "9.90", "4.90", "￥32.80")
        // The delivery text is two lines joined by \n, with every count at zero for this user.
        assertTrue(idleUntil { mine.findViewById<TextView>(R.id.deliveDescTxt).text.toString() == "每月可享0次\n剩余0/0" })
        val feed = mine.supportFragmentManager.fragments.filterIsInstance<MineFragment>()[0].requireView()
        val likes = feed.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        // The liked-products feed loads 10 items, and one load-more brings it to 19.
        assertTrue(idleUntil { likes.data.size == 10 })
        feed.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        assertTrue(idleUntil { likes.data.size == 19 })
        val entries = mapOf(R.id.waitPayBtn to "MyOrdersActivity", R.id.topMineLayout to "MyProfileActivity",
            R.id.openVipTxt to "VipCenterActivity", R.id.myGradeBtn to "MyGradeActivity", R.id.myCouponBtn to "MyCouponActivity",
            R.id.myAddressBtn to "MyAddressActivity", R.id.myCollectBtn to "MyCollectActivity", R.id.kanJiaRecordBtn to "BargainingRecordActivity",
            R.id.inJxsBtn to "JoinDistributorActivity", R.id.bannerInJxsBtn to "JoinSupplierActivity", R.id.foodBtn to "JoinFooderActivity",
            R.id.myHireBtn to "JobActivity", R.id.aboutUsBtn to "AboutActivity", R.id.settingBtn to "SettingActivity")
        // Each entry must start its own screen; the loop waits for the intent and compares the
        // class name after the last dot, because shortClassName can keep a package part.
        for ((id, screen) in entries) {
            mine.findViewById<View>(id).performClick()
            var opened: String? = null
            idleUntil { shadowOf(mine).nextStartedActivity?.also { opened = it.component!!.shortClassName } != null }
            assertEquals(screen, opened?.substringAfterLast('.'))
        }
    }

    @Test
    fun loggedOutMineAsksToLogIn() {
        val mine = openMain(3)
        mine.await("登录/注册")
        // As a guest neither the sign button nor the phone number shows, and the coupon entry
        // leads to LoginActivity.
        assertFalse(mine.findViewById<View>(R.id.signBtn).isShown || mine.findViewById<View>(R.id.phoneTxt).isShown)
        mine.open(R.id.myCouponBtn, LoginActivity::class.java)
    }

    @Test
    fun signInTodayAddsPointsAndOpensExchange() {
        loginAs("13800001602")
        val mine = openMain(3)
        mine.await("签到")
        // signBtn opens the sign-in panel, whose week strip must hold seven TextViews.
        mine.findViewById<View>(R.id.signBtn).performClick()
        mine.await("已连续签到0天", "总积分：0")
        val week = mine.findViewById<android.view.ViewGroup>(R.id.signRecyclerView)
        assertEquals(7, (0 until week.childCount).count { week.getChildAt(it) is TextView })
        // Signing adds one streak day and 5 points and disables the button, and the server then
        // reports the day as signed.
        mine.findViewById<View>(R.id.signInBtn).performClick()
        toast("签到成功")
        mine.await("已连续签到1天", "总积分：5", "已签到")
        assertFalse(mine.findViewById<View>(R.id.signInBtn).isEnabled)
        assertEquals(true, api("app/sign/isSignin").asBoolean)
        // exchangeBtn opens MyGradeActivity on its second page (index 1).
        val grade = mine.open(R.id.exchangeBtn, MyGradeActivity::class.java)
        assertEquals(1, grade.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun couponsByStatusClaimInCenterAndBuyAPack() {
        loginAs("13800001603")
        // The first unused coupon is attached to a new order, so the coupon list below shows it
        // under 已使用.
        val newcomer = api("app/coupon/storeCouponUser/myList?queryFlag=0").asJsonArray[0].asJsonObject["id"].asString
        val order = api("app/product/order/buy", """{"productSkuId":"500301","num":1}""").asJsonObject
        api("app/product/order/updateCoupon", """{"id":"${order["id"].asString}","couponUserId":"$newcomer"}""")
        val mine = openMain(3)
        mine.await("会员券包")
        // The first shown buyBtn on the tab opens PayOrderActivity with the 9.90 pack price.
        val pay = mine.open(mine.root().allViews().first { it.id == R.id.buyBtn && it.isShown }, PayOrderActivity::class.java)
        pay.await("9.90")

        val coupons = mine.open(R.id.myCouponBtn, MyCouponActivity::class.java)
        coupons.await("注册礼·蔬菜券")
        coupons.tap("已使用")
        coupons.await("新人专享券", "已使用")
        // Claiming a coupon in the center shows 已领取 there and puts it under 未使用 in the coupon list
        // that is still open; the server list then holds both unused coupons in this order.
        val center = coupons.open(R.id.getMoreCouponBtn, CouponCenterActivity::class.java)
        center.await("满59减8", "满99减15")
        center.tap("立即兑换")
        center.tap("确定兑换")
        toast("兑换成功")
        center.await("已领取")
        coupons.tap("未使用")
        coupons.await("满59减8")
        val mineCoupons = api("app/coupon/storeCouponUser/myList?queryFlag=0").asJsonArray.map { it.asJsonObject["title"].asString }
        assertEquals(listOf("注册礼·蔬菜券", "满59减8"), mineCoupons)
    }

    @Test
    fun pointsHistoryByMonthAndExchangeForCoupons() {
        loginAs("13800001604")
        // Paying the order gives 79 points, shown with a 购物奖励 +79 entry.
        earnPoints()
        val grade = openMain(3).open(R.id.myGradeBtn, MyGradeActivity::class.java)
        grade.await("79", "购物奖励", "+79")
        grade.tap("积分兑换")
        grade.await("无门槛5元券", "50积分", "满50减12", "100积分")
        // Exchanging the first item for 50 points leaves 79 - 50 = 29; a second try fails with
        // 积分不足 and the balance stays at 29.
        grade.tap("立即兑换")
        grade.tap("确定兑换")
        toast("兑换成功")
        grade.await("已领取")
        assertEquals("29", api("app/points/pointTotalCount").asString)
        grade.tap("立即兑换")
        grade.tap("确定兑换")
        toast("积分不足")
        assertEquals("29", api("app/points/pointTotalCount").asString)
    }

    @Test
    fun vipCenterCardsAgreementBuyAndMemberProducts() {
        loginAs("13800001605")
        val vip = openMain(3).open(R.id.openVipTxt, VipCenterActivity::class.java)
        vip.await("月卡", "季卡", "年卡", "澳洲谷饲牛排", "黑猪五花肉")
        // Scrolls back to the first row so the header texts below are shown again for await.
        vip.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        vip.await("用户1605", "开通会员享价格优惠与折扣")
        // Buying before the agreement box is checked only shows a toast.
        vip.findViewById<View>(R.id.okBtn).performClick()
        toast("请阅读并同意会员服务协议")
        val box = vip.findViewById<CheckBox>(R.id.agreementCheckBox)
        // The first clickable span in the box's text opens BrowserActivity with the agreement
        // page; calling onClick directly replaces a touch on the text.
        val link = (box.text as Spanned).getSpans(0, box.text.length, ClickableSpan::class.java)[0]
        link.onClick(box)
        var page: BrowserActivity? = null
        assertTrue(idleUntil { nextActivity(vip, BrowserActivity::class.java)?.also { page = it } != null })
        page!!.await("会员服务协议")
        box.isChecked = true
        // With the box checked, the 季卡 card leads to PayOrderActivity at 49.90.
        vip.tap("季卡")
        val pay = vip.open(R.id.okBtn, PayOrderActivity::class.java)
        pay.await("49.90")
    }

    @Test
    fun favouritesShowProductsAndRecipesAndRefresh() {
        loginAs("13800001606")
        // Product 1001 is favourited through the server before the screen opens.
        api("app/product/collect/add?productId=1001")
        val collect = openMain(3).open(R.id.myCollectBtn, MyCollectActivity::class.java)
        collect.await("红富士苹果")
        val product = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("id", "3002")).setup().get()
        product.await("黑猪五花肉")
        // Favouriting from a separate detail screen must reach the favourites list without
        // reopening it, and the same holds for a recipe under the 菜谱 tab.
        product.findViewById<View>(R.id.collectBtn).performClick()
        collect.await("红富士苹果", "黑猪五花肉")
        collect.tap("菜谱")
        val recipe = Robolectric.buildActivity(FoodMenuActivity::class.java, Intent().putExtra("id", "1")).setup().get()
        recipe.await("番茄土豆炖牛腩")
        recipe.findViewById<View>(R.id.collectBtn).performClick()
        collect.await("番茄土豆炖牛腩", "共3种食材")
    }
}
