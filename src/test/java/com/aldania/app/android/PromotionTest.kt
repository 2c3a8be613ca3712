/*
 * Shared UI and server steps (Steps) plus Robolectric tests for limit-discount sessions, promotion
 * zones and bargaining. Most Steps helpers poll with idleUntil instead of sleeping: open clicks
 * and waits for the started activity, await waits for texts, and toast waits for a toast message.
 * When a wait ends without a match, the helpers fail with what the screen actually showed. api
 * talks to the server at the app.server system property with the current user's token, so it only
 * works after loginAs. Tests switch users with loginAs to act as an initiator and then as friends
 * on the same bargain, and they check server state through api after each UI action.
 */
package com.aldania.app.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.activity.main.BargainingActivity
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.main.LimitDiscountActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.MjDiscountActivity
import com.aldania.app.android.activity.main.NewProductActivity
import com.aldania.app.android.activity.main.VipZoneActivity
import com.aldania.app.android.activity.my.BargainingRecordActivity
import com.aldania.app.android.activity.product.FrequentPurchaseActivity
import com.aldania.app.android.activity.product.NewbornZoneActivity
import com.aldania.app.android.activity.product.SubmitOrderActivity
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.fragment.LimitCountInnerFragment
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.Steps.api
import com.aldania.app.android.Steps.await
import com.aldania.app.android.Steps.open
import com.aldania.app.android.Steps.openMain
import com.aldania.app.android.Steps.shown
import com.aldania.app.android.Steps.tap
import com.aldania.app.android.Steps.toast
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config

/** Steps shared by PromotionTest and MineTest. */
object Steps {
    /**
     * Clicks the tab at this child index of the tab bar and then waits a fixed span for the tab's
     * content to load.
     */
    fun openMain(tab: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(tab).performClick()
        idleUntil(3_000)
        return main
    }

    /** Clicks the view and returns the activity it starts. */
    fun <T : Activity> Activity.open(view: View, type: Class<T>): T {
        click(view)
        var next: T? = null
        // The matching activity is captured inside the polling lambda, so it only has to be looked
        // up once.
        assertTrue("${type.simpleName} not opened", idleUntil { nextActivity(this, type)?.also { next = it } != null })
        return next!!
    }

    fun <T : Activity> Activity.open(id: Int, type: Class<T>): T = open(findViewById<View>(id), type)

    /** On failure, tells what the screen shows at the end of the wait. */
    fun Activity.await(vararg texts: String) {
        // On timeout the failure message lists both the expected texts and every text shown, which
        // makes a missing or changed label easy to spot.
        if (!idleUntil { texts.all { textView(it) != null } }) fail("missing ${texts.toList()} in ${shownTexts()}")
    }

    /** Clicks the view or its nearest ancestor that listens for clicks. */
    fun click(view: View) {
        var v = view
        // Climbs parents until one has a click listener. If none has one, the climb stops at the
        // topmost View, and clicking that does nothing useful.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    fun Activity.tap(text: String) {
        await(text)
        click(textView(text)!!)
    }

    /**
     * Collects every visible descendant with this id, in layout order, so the caller can index
     * into repeated list items.
     */
    fun View.shown(id: Int): List<View> = allViews().filter { it.id == id && it.isShown }.toList()

    fun toast(text: String) {
        if (!idleUntil { ShadowToast.getTextOfLatestToast()?.toString() == text }) fail("toast $text, was ${ShadowToast.getTextOfLatestToast()}")
    }

    /** The stand-in server's answer (its data) for the logged-in user. */
    fun api(path: String, json: String? = null) = JsonParser.parseString(OkHttpClient().newCall(Request.Builder()
        .url("http://" + System.getProperty("app.server") + "/" + path)
        .header("Authorization", UserManager.userToken()!!)
        .apply { if (json != null) post(RequestBody.create(MediaType.parse("application/json"), json)) }
        .build()).execute().body()!!.string()).asJsonObject.get("data")
}

/** R1 limit discount, R2 zones, R3 bargaining. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class PromotionTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /** The signed-in user lives in memory across tests; each test starts logged out. */
    @Before fun logOut() = UserManager.logout {}

    @Test
    fun limitDiscountSessionsRemindAndRules() {
        loginAs("13800001501")
        val a = openMain(3).open(R.id.limitDiscountBtn, LimitDiscountActivity::class.java)
        a.await("蓝莓鲜果", "阳光玫瑰葡萄")
        val subs = a.root().shown(R.id.tabSubTxt).map { (it as TextView).text.toString() }
        // Six session tabs: at least one is in progress, and the last three all start tomorrow.
        assertEquals(6, subs.size)
        assertTrue(subs.toString(), "抢购中" in subs)
        assertEquals(List(3) { "明天开抢" }, subs.takeLast(3))
        // tomorrow's last session: remind me
        (a.root().shown(R.id.tabItemLayout).last().parent as View).performClick()
        val pager = a.findViewById<ViewPager>(R.id.bottomPager)
        assertEquals(5, pager.currentItem)
        val page = (pager.adapter as SimpleFragmentPagerAdapter).getItem(5) as LimitCountInnerFragment
        // The test waits until the fragment is attached and its list shows two subscribe icons,
        // one per product.
        assertTrue(idleUntil { page.isAdded && page.view?.shown(R.id.subscribeImageView)?.size == 2 })
        assertEquals(2, page.mAdapter.getItem(0)!!.discountLimitStatus)
        page.requireView().shown(R.id.subscribeImageView)[0].performClick()
        assertTrue(idleUntil { page.mAdapter.getItem(0)!!.discountLimitStatus == 3 })
        val onServer = api("app/product/discountLimit?discountLimitId=" + page.mTab!!.id).asJsonArray
        // On the server only the first product's status changed from 2 to 3; the second is still
        // 2.
        assertEquals(listOf(3, 2), onServer.map { it.asJsonObject["discountLimitStatus"].asInt })

        a.findViewById<View>(R.id.ruleBtn).performClick()
        a.await("限时折扣规则", "限时折扣商品仅在活动场次内以折扣价销售，每场限量，售完即止。未开始的场次可预约提醒。")
    }

    @Test
    fun zonesListProductsAndAddToCart() {
        loginAs("13800001502")
        // A paid order for two units of sku 100201 is set up through the server before any zone
        // page opens.
        val order = api("app/product/order/buy", """{"productSkuId":"100201","num":2}""").asJsonObject
        TestServer.server.payOrder(order["no"].asString)
        val mine = openMain(3)
        val mj = mine.open(R.id.mjDiscountBtn, MjDiscountActivity::class.java)
        mj.await("菠菜", "土豆")
        // The first cart button in the full-reduction zone adds 菠菜, the first cart line checked at
        // the end.
        mj.root().shown(R.id.cartBtn)[0].performClick()
        mine.open(R.id.newRecommendBtn, NewProductActivity::class.java).await("丹东草莓", "鲜活基围虾")
        val vip = mine.open(R.id.vipAreaBtn, VipZoneActivity::class.java)
        vip.await("澳洲谷饲牛排", "黑猪五花肉")

        val home = openMain(0)
        val newborn = home.open(R.id.newUserHeaderView, NewbornZoneActivity::class.java)
        // the first category's answer (no new-user products in 新鲜水果) comes before the tap
        newborn.await("暂无数据")
        newborn.tap("时令蔬菜")
        newborn.await("胡萝卜")
        newborn.root().shown(R.id.cartBtn)[0].performClick()
        assertTrue(idleUntil { newborn.root().shown(R.id.countTxt).any { (it as TextView).text == "1" } })
        // The second add of the same newcomer product goes over its limit and only raises the
        // toast.
        newborn.root().shown(R.id.cartBtn)[0].performClick()
        toast("已达限购数量，无法加购更多啦")
        newborn.tap("肉禽蛋")
        newborn.await("散养土鸡蛋")

        val often = openMain(2).open(R.id.commonBuyBtn, FrequentPurchaseActivity::class.java)
        often.await("库尔勒香梨", "红富士苹果")
        val cart = api("app/product/cart/list").asJsonArray.map { it.asJsonObject["name"].asString }
        // Exactly two cart lines remain: the VIP and new-product pages added nothing, and the
        // refused newcomer add left no extra line.
        assertEquals(listOf("菠菜", "胡萝卜"), cart)
    }

    @Test
    fun bargainStartInviteHelpBuyAndRecords() {
        loginAs("13800001503")
        val list = openMain(3).open(R.id.kanJiaBtn, BargainingActivity::class.java)
        list.await("智利车厘子", "冰鲜三文鱼")
        // The second product's price block opens its spec choice, where "切片" is picked before
        // starting the bargain.
        list.root().shown(R.id.priceLayout)[1].performClick()
        list.tap("切片")
        val detail = list.open(list.textView("开始砍价")!!, BargainingDetailActivity::class.java)
        // A fresh bargain needs two helpers and has cut 0.00 of the 68.10 target.
        detail.await("发起砍价", "0/2 人", "0.00/68.10 元")
        detail.tap("邀请朋友")
        detail.tap("微信好友")
        toast("未安装微信，无法分享")
        // The new bargain's id is read from the user's status-0 bargains on the server, to be
        // shared with the friends below.
        val id = api("app/activity/bargainUser/page?status=0").asJsonArray[0].asJsonObject["id"].asString

        for (friend in listOf("13800001504", "13800001505")) {
            loginAs(friend)
            // MainActivity given a "bargainingId" extra forwards to that bargain's detail page,
            // the same way an invite link would.
            val main = Robolectric.buildActivity(MainActivity::class.java,
                Intent().putExtra("bargainingId", id)).setup().get()
            var help: BargainingDetailActivity? = null
            assertTrue(idleUntil { nextActivity(main, BargainingDetailActivity::class.java)?.also { help = it } != null })
            help!!.tap("帮TA助力")
            // After a successful help an image view appears; the test waits for it before moving
            // on to the next friend.
            assertTrue(idleUntil { help!!.findViewById<View>(R.id.image)?.isShown == true })
        }

        loginAs("13800001503")
        val records = openMain(3).open(R.id.kanJiaRecordBtn, BargainingRecordActivity::class.java)
        records.tap("已成功")
        records.await("三文鱼刺身 300g", "待购买")
        val won = records.open(records.textView("三文鱼刺身 300g")!!, BargainingDetailActivity::class.java)
        // With both friends helping, the bargain is complete at 2/2 and the full 68.10 has been
        // cut.
        won.await("砍价完成", "2/2 人", "68.10/68.10 元")
        val submit = won.open(won.textView("立即购买")!!, SubmitOrderActivity::class.java)
        // The order page shows the spec and cut chosen at the start of the bargain, along with the
        // price left to pay.
        submit.await("冰鲜三文鱼", "300g，切片", "¥19.90")
    }

    @Test
    fun aFriendHelpsABargainOnlyOnce() {
        loginAs("13800001511")
        // The bargain is started straight through the server; its reply data is the bargain id as
        // a plain string.
        val id = api("app/activity/bargainUser/initiate?productSkuId=100601").asString
        loginAs("13800001512")
        val help = Robolectric.buildActivity(BargainingDetailActivity::class.java,
            Intent().putExtra("id", id).putExtra("isOther", true)).setup().get()
        help.tap("帮TA助力")
        assertTrue(idleUntil { help.findViewById<View>(R.id.image)?.isShown == true })
        // Clicking the image closes it so the helper count under it can be read.
        help.findViewById<View>(R.id.image).performClick()
        help.await("1/3 人")
        help.tap("帮TA助力")
        // A second help by the same friend is refused with a toast, and the count stays at 1/3.
        toast("您已经帮TA砍过了")
        help.await("1/3 人")
    }
}
