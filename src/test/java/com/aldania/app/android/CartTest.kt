/*
 * Exercises the cart tab, check-out, order screens and payment under Robolectric. Carts,
 * addresses, orders and bargains are seeded through server calls, and results are read back
 * through the same API. The Shop object holds the shared steps: api sends authorized requests and
 * returns the response's data member, the view helpers find rows and visible views by text or id,
 * and next and returnResult move between activities. A typical test logs in by phone, adds goods
 * with api, opens MainActivity on the cart tab and checks out into SubmitOrderActivity. It then
 * compares the screen with the order the server stored. Payment attempts end unpaid, and the tests
 * check that orders and membership stay unpaid.
 */
package com.aldania.app.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.Shop.api
import com.aldania.app.android.Shop.row
import com.aldania.app.android.Shop.click
import com.aldania.app.android.Shop.text
import com.aldania.app.android.Shop.popup
import com.aldania.app.android.Shop.shown
import com.aldania.app.android.Shop.toast
import com.aldania.app.android.Shop.returnResult
import com.aldania.app.android.Shop.next
import com.aldania.app.android.Shop.addAddress
import com.aldania.app.android.Shop.lastOrder
import com.aldania.app.android.Shop.cartNums
import com.aldania.app.android.Shop.tokenOf
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.LocationActivity
import com.aldania.app.android.activity.product.FrequentPurchaseActivity
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.activity.my.ChooseCouponsActivity
import com.aldania.app.android.activity.my.MyAddressActivity
import com.aldania.app.android.activity.my.MyOrdersActivity
import com.aldania.app.android.activity.my.VipCenterActivity
import com.aldania.app.android.activity.product.PayOrderActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.activity.product.SubmitOrderActivity
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.view.button.AnimShopButton
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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
import org.robolectric.shadows.ShadowToast

/** K1–K3: cart, check-out, payment. */
@RunWith(RobolectricTestRunner::class)
class CartTest {
    companion object {
        /**
         * The value is discarded; the read only makes sure the server object exists before the
         * first test of the class.
         */
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /** The signed-in user lives in memory across tests; each test starts logged out. */
    @Before fun logOut() = UserManager.logout {}

    /**
     * Each pair is a SKU id and a quantity, added through the API before the activity starts so
     * the cart tab loads them when first shown. The third tab is clicked as the cart, and the
     * apple row appearing is the sign it has loaded. Every caller includes SKU 100101.
     */
    private fun openCart(phone: String, vararg skus: Pair<String, Int>): MainActivity {
        loginAs(phone)
        for ((sku, n) in skus) api("app/product/cart/add?productSkuId=$sku&num=$n")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(2).performClick()
        assertTrue(idleUntil { main.textView("红富士苹果") != null })
        return main
    }

    /**
     * Every line is checked first because the buy button refuses an empty selection, as
     * checkOutNeedsCheckedGoodsOfOneKind shows. The method then waits for SubmitOrderActivity to
     * start.
     */
    private fun checkOut(main: MainActivity): SubmitOrderActivity {
        main.findViewById<View>(R.id.allCheckBtn).performClick()
        main.shown(R.id.buyBtn).performClick()
        return next(main, SubmitOrderActivity::class.java)
    }

    @Test
    fun cartChecksCountsAndRemoves() {
        // Two, one and three units make six, so the button reads 结算(6). 47.50 is their total as
        // the server prices them.
        val main = openCart("13800002101", "100101" to 2, "200101" to 1, "200201" to 3)
        main.findViewById<View>(R.id.allCheckBtn).performClick()
        val total = (main.findViewById<View>(R.id.allCheckBtn).parent as View).findViewById<TextView>(R.id.priceTxt)
        assertEquals("47.50", total.text.toString())
        assertEquals("结算(6)", main.shown(R.id.buyBtn).text.toString())

        // In the AnimShopButton, child 2 acts as plus and child 0 as minus, as the counts that
        // follow show.
        val greens = main.row("有机上海青").findViewById<AnimShopButton>(R.id.cartBtn)
        // Two quick taps each way: the local count follows every answer, as the server's does.
        repeat(2) { greens.getChildAt(2).performClick() }
        // Two plus taps take the greens from 1 to 3 and the total from 47.50 to 56.50, so one unit
        // costs 4.50.
        assertTrue(idleUntil { cartNums()["有机上海青"] == 3 && total.text.toString() == "56.50" })
        repeat(2) { greens.getChildAt(0).performClick() }
        assertTrue(idleUntil { cartNums()["有机上海青"] == 1 && total.text.toString() == "47.50" })
        // At a count of 1, a further minus asks for confirmation, and 确定 removes the line from
        // both the server cart and the screen.
        greens.getChildAt(0).performClick()
        main.click("确定")
        assertTrue(idleUntil { "有机上海青" !in cartNums() && main.textView("有机上海青") == null })

        // normalLayout is the cart's non-editing view. It holds the coupon count, the recommended
        // products, and the buttons to frequent purchases and location.
        val cart = main.findViewById<View>(R.id.normalLayout)
        assertEquals("优惠券(2)", cart.findViewById<TextView>(R.id.couponBtn).text.toString())
        assertTrue((cart.findViewById<RecyclerView>(R.id.recyclerView).adapter as HomeProductAdapter).data.isNotEmpty())
        cart.findViewById<View>(R.id.commonBuyBtn).performClick()
        next(main, FrequentPurchaseActivity::class.java)
        cart.findViewById<View>(R.id.communityBtn).performClick()
        next(main, LocationActivity::class.java)
        // manageBtn shows setLayout, the editing view where lines are ticked and deleted. Deleting
        // 菠菜 leaves only the two apples.
        main.findViewById<View>(R.id.manageBtn).performClick()
        val manage = main.findViewById<View>(R.id.setLayout)
        assertTrue(idleUntil { manage.allViews().any { it is TextView && it.isShown && it.text == "菠菜" } })
        manage.row("菠菜").findViewById<View>(R.id.checkerImage).performClick()
        main.findViewById<View>(R.id.setDeleteBtn).performClick()
        assertTrue(idleUntil { cartNums() == mapOf("红富士苹果" to 2) })
    }

    @Test
    fun checkOutFromCartWithRemarkTimeCouponAndAddress() {
        // The first address is the default, so the form opens with it. The second is added as
        // non-default for the later switch.
        val main = openCart("13800002102", "100101" to 2, "200201" to 3)
        addAddress("王芳")
        addAddress("李雷", false)
        val submit = checkOut(main)
        // The total is above the goods price: ¥48.00 against ¥43.00, a ¥5.00 difference.
        assertTrue(idleUntil { submit.text(R.id.addressNameTxt) == "王芳" && submit.text(R.id.totalPriceTxt) == "¥48.00" })
        assertEquals("¥43.00", submit.text(R.id.productPriceTxt))
        // The order already exists on the server once the form has loaded. Its id is read now, and
        // after all the edits the stored order is checked.
        val id = lastOrder()["id"].asString

        // The remark is typed into the remark popup's nameEt and confirmed with 完成.
        submit.findViewById<View>(R.id.remarkLayout).performClick()
        submit.findViewById<EditText>(R.id.nameEt).setText("少放辣")
        submit.click("完成")
        assertTrue(idleUntil { submit.text(R.id.remarkTxt) == "少放辣" })

        // The time picker lists days first. The first visible day starting with 明天 is chosen, then
        // the 09:00-10:00 slot.
        submit.findViewById<View>(R.id.predictSendTimeLayout).performClick()
        assertTrue(idleUntil { submit.root().allViews().any { it is TextView && it.isShown && it.text.startsWith("明天") } })
        submit.row(submit.shownTexts().first { it.startsWith("明天") }).performClick()
        assertTrue(idleUntil { submit.textView("09:00-10:00") != null })
        submit.row("09:00-10:00").performClick()
        assertTrue(idleUntil { submit.text(R.id.deliveTimeTxt).endsWith("09:00-10:00") })

        // The coupon choice comes back through returnResult once the coupon screen finishes. The
        // ¥10.00 coupon lowers the total from ¥48.00 to ¥38.00.
        submit.findViewById<View>(R.id.couponPriceTxt).performClick()
        val coupons = next(submit, ChooseCouponsActivity::class.java)
        assertTrue(idleUntil { coupons.textView("新人专享券") != null })
        coupons.row("新人专享券").performClick()
        coupons.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(idleUntil { coupons.isFinishing })
        returnResult(submit, coupons)
        assertTrue(idleUntil { submit.text(R.id.totalPriceTxt) == "¥38.00" && submit.text(R.id.couponPriceTxt) == "-¥10.00" })

        // Switching address goes through MyAddressActivity as a picker, and the form then shows
        // the second contact.
        submit.findViewById<View>(R.id.myAddressView).performClick()
        val addresses = next(submit, MyAddressActivity::class.java)
        assertTrue(idleUntil { addresses.textView("李雷") != null })
        addresses.row("李雷").performClick()
        returnResult(submit, addresses)
        assertTrue(idleUntil { submit.text(R.id.addressNameTxt) == "李雷" })

        // totalPdtTxt opens the goods list, and 菠菜 showing means it has loaded. The server's order
        // detail must then carry every edit made on the form, and the cart must be empty.
        submit.findViewById<View>(R.id.totalPdtTxt).performClick()
        assertTrue(idleUntil { submit.textView("菠菜") != null })
        val order = api("app/product/order/detail?id=$id").asJsonObject
        assertEquals("少放辣", order["receiverRemark"].asString)
        assertTrue(order["deliveryTime"].asString.endsWith("09:00-10:00"))
        assertEquals("李雷", order["receiverName"].asString)
        assertEquals("38.00", order["payAmount"].asString)
        assertEquals(emptyMap<String, Int>(), cartNums())
    }

    @Test
    fun buyNowAndWonBargainOpenTheirOrders() {
        loginAs("13800002103")
        addAddress("张三")
        // Product 2002 is opened directly. 立即购买 opens the quantity popup, found as the decor
        // view's last child.
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("id", "2002")).setup().get()
        assertTrue(idleUntil { detail.textView("立即购买") != null })
        detail.click("立即购买")
        assertTrue(idleUntil { detail.shown(R.id.okBtn).text == "立即购买" })
        // Two plus taps in the popup, then its confirm opens the order form with a total of
        // ¥16.60.
        repeat(2) { detail.popup().findViewById<AnimShopButton>(R.id.cartBtn).getChildAt(2).performClick() }
        detail.popup().findViewById<View>(R.id.okBtn).performClick()
        val buy = next(detail, SubmitOrderActivity::class.java)
        assertTrue(idleUntil { buy.text(R.id.totalPriceTxt) == "¥16.60" })

        // The bargain is started by the app's user and helped by two other users, whose tokens
        // come from tokenOf. The detail screen therefore opens already won and offers 立即购买.
        val bargain = api("app/activity/bargainUser/initiate?productSkuId=400201").asString
        for (p in listOf("13800002104", "13800002105")) api("app/activity/bargainUser/help?id=$bargain", token = tokenOf(p))
        val won = Robolectric.buildActivity(BargainingDetailActivity::class.java, Intent().putExtra("id", bargain)).setup().get()
        assertTrue(idleUntil { won.textView("立即购买") != null })
        won.click("立即购买")
        val order = next(won, SubmitOrderActivity::class.java)
        assertTrue(idleUntil { order.text(R.id.totalPriceTxt) == "¥24.90" })
    }

    @Test
    fun checkOutNeedsCheckedGoodsOfOneKind() {
        // Pressing buy with nothing checked shows 请先选择商品. After checking all lines, the two SKUs
        // are refused together, and no activity is started.
        val main = openCart("13800002106", "100101" to 1, "600101" to 1)
        main.shown(R.id.buyBtn).performClick()
        assertTrue(idleUntil { main.textView("请先选择商品") != null })
        main.click("确定")
        main.findViewById<View>(R.id.allCheckBtn).performClick()
        main.shown(R.id.buyBtn).performClick()
        assertTrue(idleUntil { main.textView("零售和餐饮采购商品不支持同时下单，请分别下单，感谢理解！") != null })
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun payAnswersUnpaidAndOrderStaysUnpaid() {
        val main = openCart("13800002107", "100101" to 1)
        addAddress("赵六")
        val submit = checkOut(main)
        assertTrue(idleUntil { submit.text(R.id.addressNameTxt) == "赵六" })
        // With no payment method chosen, the buy button only shows a toast.
        submit.shown(R.id.buyBtn).performClick()
        assertEquals("请选择支付方式", toast())
        submit.findViewById<RadioButton>(R.id.weixinpay).isChecked = true
        submit.shown(R.id.buyBtn).performClick()
        assertTrue(idleUntil { toast() == "微信支付不可用，订单未支付" })
        assertFalse(submit.isFinishing)
        // The order stays open and its status stays 10 after the failed attempt.
        assertEquals(10, lastOrder()["status"].asInt)

        // Opened with type 10, the orders list shows the order with 去支付, which leads to
        // PayOrderActivity for a second attempt.
        val orders = Robolectric.buildActivity(MyOrdersActivity::class.java, Intent().putExtra("type", 10)).setup().get()
        assertTrue(idleUntil { orders.textView("去支付") != null })
        orders.click("去支付")
        val pay = next(orders, PayOrderActivity::class.java)
        pay.click("支付宝支付")
        pay.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(idleUntil { toast() == "支付宝支付不可用，订单未支付" })
        assertEquals(10, lastOrder()["status"].asInt)

        // A 季卡 purchase goes through the same PayOrderActivity, and afterwards memberFlag must
        // still read 0.
        val vip = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()
        assertTrue(idleUntil { vip.textView("季卡") != null })
        vip.findViewById<CheckBox>(R.id.agreementCheckBox).isChecked = true
        vip.row("季卡").performClick()
        vip.findViewById<View>(R.id.okBtn).performClick()
        val card = next(vip, PayOrderActivity::class.java)
        card.findViewById<RadioButton>(R.id.weixinpay).isChecked = true
        card.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(idleUntil { toast() == "微信支付不可用，订单未支付" })
        assertEquals(0, api("user/app/getUser").asJsonObject["memberFlag"].asInt)
    }
}

/** Steps shared by the cart and order tests. */
object Shop {
    /** Calls the stand-in server as a user (test setup and checks); answers the envelope's data. */
    fun api(path: String, json: String? = null, token: String? = UserManager.userToken()): JsonElement {
        // This variant parses the envelope and returns its data member, so callers get arrays,
        // objects or strings directly. token defaults to the app's current user; tokenOf supplies
        // other users' tokens.
        val b = Request.Builder().url("http://" + System.getProperty("app.server") + "/" + path).header("Authorization", token!!)
        if (json != null) b.post(RequestBody.create(MediaType.parse("application/json"), json))
        // Gson's get returns null for a missing member, and JsonNull.INSTANCE keeps the return
        // non-null.
        return JsonParser.parseString(OkHttpClient().newCall(b.build()).execute().body()!!.string()).asJsonObject["data"] ?: JsonNull.INSTANCE
    }

    /** The list row showing [text]. */
    fun View.row(text: String): View = generateSequence(allViews().first { it is TextView && it.isShown && it.text.toString() == text }) { it.parent as? View }
        .first { it.parent is RecyclerView }

    /**
     * Uses the same lookup as View.row from the activity's root. It starts at the first shown
     * TextView with exactly that text and climbs to the ancestor whose parent is a RecyclerView.
     * Text outside any list makes first throw NoSuchElementException.
     */
    fun Activity.row(text: String): View = root().row(text)

    /**
     * Takes the last child of the decor view, which the buy-now test uses to find its quantity
     * popup.
     */
    fun Activity.popup(): View = (window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Throws through !! when no view shows that text.
     */
    fun Activity.click(text: String) = textView(text)!!.performClick()

    /**
     * Returns the first visible view with the id, skipping hidden views with the same id that
     * findViewById could return first.
     */
    fun Activity.shown(id: Int): TextView = root().allViews().first { it.id == id && it.isShown } as TextView

    /**
     * The latest toast's text, or null when none has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** [child] finished: hands its result to [caller], as Android would. */
    fun returnResult(caller: Activity, child: Activity) =
        shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /**
     * Waits until nextActivity finds a started activity of that type from from, keeping it in a.
     * If it never appears the assert fails, so the !! is reached only with a value.
     */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var a: T? = null
        assertTrue(idleUntil { nextActivity(from, type)?.also { a = it } != null })
        return a!!
    }

    /**
     * default goes into the JSON unquoted, as true or false. Every address shares the phone and
     * place; only the name differs.
     */
    fun addAddress(name: String, default: Boolean = true) = api("address/app/addAddress",
        """{"consignee":"$name","phone":"13900000001","province":"浙江省","city":"杭州市","county":"西湖区","address":"文三路1号","isDefault":$default}""")

    /**
     * The first entry of the first ten-order page is taken as the latest order.
     */
    fun lastOrder(): JsonObject = api("app/product/order/list?pageNum=1&pageSize=10").asJsonArray[0].asJsonObject

    /**
     * Maps product name to quantity. associate keeps the last line when two share a name, and an
     * empty cart gives an empty map.
     */
    fun cartNums(): Map<String, Int> = api("app/product/cart/list").asJsonArray.associate {
        it.asJsonObject["name"].asString to it.asJsonObject["num"].asInt
    }

    /** A user's token, logged in through the server only (another user than the app's). */
    fun tokenOf(phone: String): String {
        // Logs in through the SMS flow: asks for a code, reads it with lastSmsCode for that phone,
        // and posts it to login.
        val base = "http://" + System.getProperty("app.server")
        val http = OkHttpClient()
        http.newCall(Request.Builder().url("$base/common/sms/sendSms?phonenumber=$phone&smsType=1").build()).execute().close()
        val body = RequestBody.create(MediaType.parse("application/json"), """{"phonenumber":"$phone","smsCode":"${TestServer.server.lastSmsCode(phone)}"}""")
        val json = http.newCall(Request.Builder().url("$base/user/app/login").post(body).build()).execute().body()!!.string()
        // The access token is prefixed with Bearer so it can be passed straight to api as token.
        return "Bearer " + JsonParser.parseString(json).asJsonObject["data"].asJsonObject["accessToken"].asString
    }
}
