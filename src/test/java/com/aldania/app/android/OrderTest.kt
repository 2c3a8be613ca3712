/*
 * Tests the order screens end to end: the order list with its tabs, paging, search and row
 * buttons, the order detail at each status, refunds and after-sales, and rating. Orders are made
 * through the server as the logged-in user and moved to later statuses with TestServer.server. The
 * screens are then opened on them, and their clicks are checked against the server's order detail.
 * Each OrderDetailActivity is built through detail, which keeps its controller, so a test can
 * pause and resume that screen when the user comes back to it.
 */
package com.aldania.app.android

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.Shop.addAddress
import com.aldania.app.android.Shop.api
import com.aldania.app.android.Shop.click
import com.aldania.app.android.Shop.next
import com.aldania.app.android.Shop.popup
import com.aldania.app.android.Shop.returnResult
import com.aldania.app.android.Shop.row
import com.aldania.app.android.Shop.text
import com.aldania.app.android.Shop.toast
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.my.CustomerCenterActivity
import com.aldania.app.android.activity.my.MyAddressActivity
import com.aldania.app.android.activity.my.MyOrdersActivity
import com.aldania.app.android.activity.product.ApplyAfterSaleActivity
import com.aldania.app.android.activity.product.OrderDetailActivity
import com.aldania.app.android.activity.product.RateOrderActivity
import com.aldania.app.android.activity.product.RefundOrderDetailActivity
import com.aldania.app.android.adapter.MyOrderAdapter
import com.aldania.app.android.fragment.MyOrderFragment
import com.google.gson.JsonObject
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.android.controller.ActivityController
import java.io.File

/** O1–O4: my orders, order detail, refunds and after-sales, rating. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class OrderTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    private fun order(vararg skus: Pair<String, Int>): JsonObject {
        // Adds each (SKU, count) pair to the cart and keeps the returned cart ids, then makes one
        // order from all of them.
        val ids = skus.map { (s, n) -> api("app/product/cart/add?productSkuId=$s&num=$n").asJsonObject["id"].asString }
        // joinToString puts the ids into the JSON array unquoted, separated by ", ".
        return api("app/product/order/cart", """{"cartIds":[${ids.joinToString()}]}""").asJsonObject
    }

    private val JsonObject.id get() = this["id"].asString

    /**
     * The server's view of the order, used to check what the screens did.
     */
    private fun server(o: JsonObject) = api("app/product/order/detail?id=${o.id}").asJsonObject

    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * detail screens; comeBack finds a screen's controller here by identity.
     */
    private val opened = mutableListOf<ActivityController<OrderDetailActivity>>()

    private fun detail(o: JsonObject): OrderDetailActivity =
        Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("id", o.id)).also { opened += it }.setup().get()

    /** The user comes back to this screen from the one it opened. */
    private fun OrderDetailActivity.comeBack() = opened.first { it.get() === this }.pause().resume()

    /** The shown order tab's list. */
    private fun MyOrdersActivity.page(): View = supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>()
        .first { it.position == findViewById<ViewPager>(R.id.viewPager).currentItem }.requireView()

    /**
     * Ids of the orders in the adapter's data, in list order, including rows not laid out yet.
     */
    private fun View.orders() = (findViewById<RecyclerView>(R.id.recyclerView).adapter as MyOrderAdapter).data.map { it.id }

    /** The user picks a photo in the album screen that [from] opened. */
    private fun pickPhoto(from: Activity) {
        // Passes only if the click started the album screen.
        assertTrue(idleUntil { shadowOf(from).nextStartedActivity?.component?.className == AlbumActivity::class.java.name })
        // Writes a few fixed bytes to a cache file so the picked path exists.
        val f = File(from.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        // Calls the album's static result callback with that file, as the album would when the
        // user confirms a pick.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = f.path }))
    }

    @Test
    fun myOrdersTabsSearchAndActions() {
        loginAs("13800002201")
        addAddress("周一")
        // Seven cancelled orders plus the four below give 11 orders, one more than the first page
        // of 10, so the load-more below has exactly one order to fetch.
        repeat(7) { api("app/product/order/cancel", """{"id":${order("500101" to 1).id},"reason":"不想要了"}""") }
        val cancelled = order("200201" to 1)
        api("app/product/order/cancel", """{"id":${cancelled.id},"reason":"不想要了"}""")
        val finished = order("200301" to 2)
        // The finished and refunding orders are moved to status 30, and the refund request is made
        // on the refunding one.
        TestServer.server.setOrderStatus(finished.id, 30)
        val refunding = order("300401" to 1)
        TestServer.server.setOrderStatus(refunding.id, 30)
        api("app/product/order/refund", """{"id":${refunding.id},"reason":"配送超时"}""")
        val pending = order("100101" to 1)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home prompt for an unpaid order leads to MyOrdersActivity on a tab that lists only
        // that order.
        assertTrue(idleUntil { main.textView("您有一笔待支付的订单") != null })
        main.click("去查看")
        val orders = next(main, MyOrdersActivity::class.java)
        assertTrue(idleUntil { orders.page().orders() == listOf(pending.id) })
        orders.textView("全部")!!.let { generateSequence(it as View) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }.performClick()
        // The 全部 tab lists newest first: the four named orders lead, then the seven cancelled
        // ones.
        assertTrue(idleUntil { orders.page().orders().take(4) == listOf(pending.id, refunding.id, finished.id, cancelled.id) })
        assertEquals(10, orders.page().orders().size)
        // Page 2 fails once (the network drops): the next load-more asks for it again.
        val dropped = dropNextRequest { it.url().queryParameter("pageNum") == "2" }
        orders.page().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        assertTrue(idleUntil { dropped() })
        // autoLoadMore returns false while the layout refuses a new load, so it is retried until
        // one starts; that load must then add the 11th order.
        assertTrue(idleUntil { orders.page().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore() })
        assertTrue(idleUntil { orders.page().orders().size == 11 })
        // A refresh goes back to the first page only, 10 orders.
        orders.page().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        assertTrue(idleUntil { orders.page().orders().size == 10 })

        orders.findViewById<EditText>(R.id.searchEt).setText("菠菜")
        // Searching 菠菜 leaves only the cancelled order.
        assertTrue(idleUntil { orders.page().orders() == listOf(cancelled.id) })
        orders.page().row("菠菜").findViewById<View>(R.id.handleBtn).performClick()
        // A list large enough to hold all orders then has 10, so the cancelled row's first button
        // removed that order from the server.
        assertTrue(idleUntil { api("app/product/order/list?pageNum=1&pageSize=20").asJsonArray.size() == 10 })
        orders.findViewById<EditText>(R.id.searchEt).setText("")
        assertTrue(idleUntil { orders.page().orders().size == 10 })
        orders.page().row("三黄鸡").findViewById<View>(R.id.handle2Btn).performClick()
        // The refunding row's second button returns its status to 30.
        assertTrue(idleUntil { server(refunding)["status"].asInt == 30 })
        // The finished order's button reads 去评价 and opens RateOrderActivity with that order's id.
        assertTrue(idleUntil { orders.page().row("土豆").findViewById<android.widget.TextView>(R.id.handleBtn).text == "去评价" })
        orders.page().row("土豆").findViewById<View>(R.id.handleBtn).performClick()
        assertEquals(finished.id, next(orders, RateOrderActivity::class.java).intent.getStringExtra("id"))
    }

    @Test
    fun orderDetailPerStatus() {
        loginAs("13800002202")
        addAddress("吴二")
        addAddress("郑三", false)
        val o = order("100101" to 1, "200101" to 2)
        val d = detail(o)
        // An unpaid order shows its number and 去支付; the copy button puts the number on the
        // clipboard.
        assertTrue(idleUntil { d.text(R.id.orderNumTxt) == o["no"].asString && d.text(R.id.buyBtn) == "去支付" })
        d.findViewById<View>(R.id.copyBtn).performClick()
        val clip = d.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(o["no"].asString, clip.primaryClip!!.getItemAt(0).text.toString())

        d.findViewById<View>(R.id.orderRemarkTxt).performClick()
        // The remark typed into the popup is saved on 完成, shown on the screen and stored as
        // receiverRemark.
        d.popup().findViewById<EditText>(R.id.nameEt).setText("放门口")
        d.click("完成")
        assertTrue(idleUntil { d.text(R.id.orderRemarkTxt) == "放门口" && server(o)["receiverRemark"]?.asString == "放门口" })
        d.findViewById<View>(R.id.modifyAddressTxt).performClick()
        val addresses = next(d, MyAddressActivity::class.java)
        assertTrue(idleUntil { addresses.textView("郑三") != null })
        addresses.row("郑三").performClick()
        // Picking the second address returns it to the detail screen through returnResult, which
        // changes the order's receiver on the server.
        returnResult(d, addresses)
        assertTrue(idleUntil { server(o)["receiverName"].asString == "郑三" && d.text(R.id.addressTxt).contains("郑三") })

        d.click("取消订单")
        assertTrue(idleUntil { d.textView("确定取消") != null })
        // Confirming without a reason is refused with a toast; with 不想要了 chosen, the order reaches
        // status 40 and shows that reason.
        d.click("确定取消")
        assertEquals("请选择取消订单的原因", toast())
        d.click("不想要了")
        d.click("确定取消")
        assertTrue(idleUntil { server(o)["status"].asInt == 40 && d.text(R.id.cancleReasonTxt) == "不想要了" })
        // Deleting finishes the screen and leaves this user with no orders.
        d.click("删除订单")
        assertTrue(idleUntil { d.isFinishing })
        assertEquals(0, api("app/product/order/list?pageNum=1&pageSize=10").asJsonArray.size())

        val paid = order("200301" to 1)
        TestServer.server.payOrder(paid["no"].asString)
        val d2 = detail(paid)
        // A paid order shows the picking text, and a 催单 brings a success toast.
        assertTrue(idleUntil { d2.textView("商家正在拣货中") != null })
        d2.click("催单")
        assertTrue(idleUntil { toast() == "催单成功" })
        TestServer.server.setOrderStatus(paid.id, 22)
        // Status 22 needs a new detail screen to show the rider block; the right bar button opens
        // CustomerCenterActivity.
        val d3 = detail(paid)
        assertTrue(idleUntil { d3.textView("骑手正在送货中") != null && d3.textView("王师傅") != null })
        d3.findViewById<View>(R.id.ivBarRightBtn).performClick()
        next(d3, CustomerCenterActivity::class.java)
    }

    @Test
    fun refundItemsAndAfterSales() {
        // The album step below needs storage permissions, so they are granted before it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        loginAs("13800002203")
        addAddress("冯四")
        val o = order("100101" to 1, "200101" to 2)
        TestServer.server.payOrder(o["no"].asString)
        val d = detail(o)
        assertTrue(idleUntil { d.textView("申请退款") != null })
        d.click("申请退款")
        assertTrue(idleUntil { d.textView("有机上海青") != null })
        // Selecting one item shows a refund total of 9 beside the select-all control.
        d.popup().row("有机上海青").performClick()
        assertEquals("9", (d.popup().findViewById<View>(R.id.setAllCheckBtn).parent as View).findViewById<android.widget.TextView>(R.id.refundPriceTxt).text.toString())
        d.popup().findViewById<View>(R.id.buyBtn).performClick()
        val apply = next(d, ApplyAfterSaleActivity::class.java)
        assertTrue(idleUntil { apply.textView("少送或漏送") != null })
        apply.findViewById<View>(R.id.okBtn).performClick()
        // Submitting without a reason gives a toast; with a reason, a text and a photo, the screen
        // finishes and the item's refundStatus becomes 51.
        assertEquals("请选择申请原因", toast())
        apply.click("少送或漏送")
        apply.findViewById<EditText>(R.id.editText).setText("少了一把")
        apply.findViewById<View>(R.id.addImageBtn).performClick()
        pickPhoto(apply)
        apply.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(idleUntil { apply.isFinishing })
        val greens = server(o)["products"].asJsonArray.map { it.asJsonObject }.first { it["name"].asString == "有机上海青" }
        assertEquals(51, greens["refundStatus"].asInt)

        // Back on the detail screen, the resume must reload the order before the refund menu
        // offers 退款详情.
        d.comeBack()
        assertTrue(idleUntil { d.orderInfo!!.products.any { it.refundStatus == 51 } })
        d.click("申请退款")
        assertTrue(idleUntil { d.textView("退款详情") != null })
        d.click("退款详情")
        val refund = next(d, RefundOrderDetailActivity::class.java)
        assertTrue(idleUntil { refund.text(R.id.refundReasonTxt) == "少送或漏送" && refund.text(R.id.refundIntroTxt) == "少了一把" })
        // Cancelling on the refund detail screen returns every item's refundStatus to 0.
        refund.findViewById<View>(R.id.cancleBtn).performClick()
        assertTrue(idleUntil { refund.isFinishing })
        assertTrue(server(o)["products"].asJsonArray.all { it.asJsonObject["refundStatus"].asInt == 0 })

        // At status 30 the order offers 申请售后; a submitted after-sale moves it to status 50, and a
        // new detail screen offers to cancel it, which returns it to 30.
        TestServer.server.setOrderStatus(o.id, 30)
        val done = detail(o)
        assertTrue(idleUntil { done.textView("申请售后") != null })
        done.click("申请售后")
        val after = next(done, ApplyAfterSaleActivity::class.java)
        assertTrue(idleUntil { after.textView("商品质量问题") != null })
        after.click("商品质量问题")
        after.findViewById<EditText>(R.id.editText).setText("苹果坏了")
        after.findViewById<View>(R.id.addImageBtn).performClick()
        pickPhoto(after)
        after.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(idleUntil { after.isFinishing && server(o)["status"].asInt == 50 })
        val refunding = detail(o)
        assertTrue(idleUntil { refunding.textView("取消申请售后") != null && refunding.text(R.id.refundReasonTxt) == "商品质量问题" })
        refunding.click("取消申请售后")
        assertTrue(idleUntil { server(o)["status"].asInt == 30 })
    }

    @Test
    fun selectAllLeavesOutAnItemAlreadyRefunded() {
        loginAs("13800002205")
        addAddress("卫六")
        val o = order("100101" to 1, "200101" to 2)
        TestServer.server.payOrder(o["no"].asString)
        val items = server(o)["products"].asJsonArray.map { it.asJsonObject }
        val greens = items.first { it["name"].asString == "有机上海青" }["orderSkuId"].asString
        // One item is refunded through the server first, so select-all must then pass only the
        // other item's orderSkuId as productIds.
        api("app/product/order/refundSku", """{"orderSkuIds":["$greens"],"reason":"少送或漏送"}""")
        val d = detail(o)
        assertTrue(idleUntil { d.textView("申请退款") != null })
        d.click("申请退款")
        assertTrue(idleUntil { d.textView("退款详情") != null })
        d.popup().findViewById<View>(R.id.setAllCheckBtn).performClick()
        d.popup().findViewById<View>(R.id.buyBtn).performClick()
        val apply = next(d, ApplyAfterSaleActivity::class.java)
        val apple = items.first { it["name"].asString == "红富士苹果" }["orderSkuId"].asString
        assertEquals(listOf(apple), apply.intent.getStringArrayListExtra("productIds"))
    }

    @Test
    fun rateOrderWithFiveStars() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        loginAs("13800002204")
        addAddress("陈五")
        val o = order("100101" to 1, "200301" to 2)
        TestServer.server.setOrderStatus(o.id, 30)
        val d = detail(o)
        assertTrue(idleUntil { d.textView("去评价") != null })
        d.click("去评价")
        val rate = next(d, RateOrderActivity::class.java)
        assertTrue(idleUntil { rate.textView("红富士苹果 x1") != null })
        rate.click("提交评价")
        // Submitting checks the rider rating first, then the product ratings, each with its own
        // toast; clicking the fifth star image's parent on the next line rates the rider five
        // stars.
        assertEquals("请对骑手的评价", toast())
        (rate.findViewById<View>(R.id.rateImage5).parent as View).performClick()
        rate.click("准时送达")
        rate.findViewById<EditText>(R.id.deliverEt).setText("很快")
        rate.click("提交评价")
        assertEquals("请对商品的评价", toast())
        // One-key praise sets every product to five stars; the apple row is then opened and
        // lowered to 4, with a label, a text and a photo.
        rate.findViewById<View>(R.id.oneKeyGoodBtn).performClick()
        assertTrue(idleUntil { rate.row("红富士苹果 x1").findViewById<RatingBar>(R.id.productRatingBar).rating == 5f })
        val apple = rate.row("红富士苹果 x1")
        apple.findViewById<View>(R.id.productHeadView).performClick()
        assertTrue(idleUntil { apple.findViewById<View>(R.id.addImageBtn)?.isShown == true })
        apple.findViewById<RatingBar>(R.id.productRatingBar).rating = 4f
        rate.click("新鲜")
        apple.findViewById<EditText>(R.id.productEt).setText("很甜")
        apple.findViewById<View>(R.id.addImageBtn).performClick()
        pickPhoto(rate)
        rate.click("提交评价")
        assertTrue(idleUntil { rate.isFinishing })
        // The server marks the order as commented; the apple's comment keeps score 4, its label
        // and one image, and product 2003 keeps the five stars from one-key praise.
        assertEquals(1, server(o)["commentFlag"].asInt)
        val c = api("app/product/comment?productId=1001&pageNum=1&pageSize=10").asJsonArray[0].asJsonObject
        assertEquals("很甜", c["content"].asString)
        assertEquals(4, c["score"].asInt)
        assertEquals("新鲜", c["labels"].asJsonArray[0].asString)
        assertEquals(1, c["imgUrls"].asJsonArray.size())
        assertEquals(5, api("app/product/comment?productId=2003&pageNum=1&pageSize=10").asJsonArray[0].asJsonObject["score"].asInt)
    }
}
