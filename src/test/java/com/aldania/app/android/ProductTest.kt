/*
 * Robolectric tests that drive the product detail screen against TestServer and check what it
 * shows and which screens it opens. Each test logs in under its own phone number and builds
 * ProductDetailActivity with an "id" extra through detail. It then polls with idleUntil until
 * server data has reached the views, and only then asserts. Some tests first change server state
 * directly through api or TestServer.server (orders, comments, cart lines), so the screens read
 * that state when they open. Follow-on screens are reached by clicking and then fetching the
 * activity the click started with nextActivity.
 */
package com.aldania.app.android

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.my.FeedBackActivity
import com.aldania.app.android.activity.my.MyCollectActivity
import com.aldania.app.android.activity.product.ProductCommentImagesActivity
import com.aldania.app.android.activity.product.ProductCommentsActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.activity.product.SameCategoryProductActivity
import com.aldania.app.android.activity.product.SubmitOrderActivity
import com.aldania.app.android.dialog.ChooseProductSpecificationDialog
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.view.button.AnimShopButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** P1–P6: product detail by type, comments, similar products, favourite, add to cart, buy now. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ProductTest {
    /**
     * Touching TestServer.server once before any test makes sure the server exists before the
     * first detail page sends a request.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /**
     * Runs the full create/start/resume lifecycle, so the page has already started loading product
     * "id" when it is returned.
     */
    private fun detail(id: String): ProductDetailActivity =
        Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()

    private fun ProductDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ProductDetailActivity.shown(id: Int) = findViewById<View>(id).isShown

    /**
     * Searches every view under the activity root for the spec dialog; first() throws if no dialog
     * has been added yet, so call it only after tapping a button that opens one.
     */
    private fun ProductDetailActivity.specDialog(): ChooseProductSpecificationDialog =
        root().allViews().filterIsInstance<ChooseProductSpecificationDialog>().first()

    @Test
    fun detailShowsEachProductType() {
        loginAs("13800000301")
        val normal = detail("1001")
        // Waits for both the name and the comment author "阿珍", because the comment list loads
        // separately from the product fields asserted next.
        assertTrue(idleUntil { normal.text(R.id.nameTxt) == "红富士苹果" && normal.textView("阿珍") != null })
        assertEquals("12.80", normal.text(R.id.priceTxt))
        assertEquals("即将售罄", normal.text(R.id.stockTxt))
        // The banner indicator reads "1/2": the first of two banner images is showing.
        assertEquals("1/2", normal.text(R.id.bannerIndictorTxt))
        assertNotNull(normal.textView("商品多久能送到？"))
        assertTrue(normal.shown(R.id.sameCategoryBtn))
        assertTrue(normal.root().names().contains("蓝莓鲜果"))
        normal.textView("反馈")!!.tap()
        // Robolectric records the started intent instead of launching it, so the check reads its
        // target class name.
        assertEquals(FeedBackActivity::class.java.name, shadowOf(normal).nextStartedActivity.component!!.className)

        val withRecipe = detail("2003")
        assertTrue(idleUntil { withRecipe.textView("番茄土豆炖牛腩") != null })
        // Product 2003 carries a full-reduction tag and has no comments, so the empty-comment
        // placeholder is expected.
        assertEquals("满减优惠", withRecipe.text(R.id.tagTxt))
        assertNotNull(withRecipe.textView("暂无评论"))

        val vip = detail("3001")
        assertTrue(idleUntil { vip.shown(R.id.vipZoneHeadView) })
        assertEquals("59.00", vip.text(R.id.vipPriceTxt))
        assertTrue(vip.shown(R.id.openVipBtn))
        // For a VIP product the VIP price block replaces the normal price view, so the normal one
        // must be hidden.
        assertFalse(vip.shown(R.id.normalPriceView))

        val bargain = detail("1006")
        assertTrue(idleUntil { bargain.shown(R.id.kjhdView) })
        assertEquals("立即砍价", bargain.text(R.id.buyBtn))

        val limit = detail("1004")
        assertTrue(idleUntil { limit.shown(R.id.limitDiscountView) })
        // The label depends on the session's timing against the device clock, so either the
        // ends-after or starts-after text is accepted.
        assertTrue(limit.text(R.id.limitDiscountEndLable) in listOf("后结束", "后开抢"))
    }

    @Test
    fun commentsArePagedAndACommentsImagesOpen() {
        loginAs("13800000302")
        // a comment with five photos on 丹东草莓, left through a completed order
        val order = api("app/product/order/buy", """{"productSkuId":"100301","num":1}""").getAsJsonObject("data")
        // The order is moved to status 30 on the server before the comment request below is sent
        // for it.
        TestServer.server.setOrderStatus(order["id"].asString, 30)
        // Builds the five JSON strings "img/c1.png" through "img/c5.png", joined by commas, for
        // the imgUrls array.
        val imgs = (1..5).joinToString(",") { "\"img/c$it.png\"" }
        api("app/product/order/comment", """{"orderId":"${order["id"].asString}","productComments":
            [{"productId":"1003","score":4,"content":"草莓很甜","imgUrls":[$imgs],"labels":["新鲜"]}]}""")

        val page = detail("1003")
        assertTrue(idleUntil { page.textView("草莓很甜") != null })
        page.findViewById<View>(R.id.moreCommentBtn).performClick()
        val comments = nextActivity(page, ProductCommentsActivity::class.java)!!
        assertTrue(idleUntil { comments.textView("草莓很甜") != null })
        // A comment with more photos than it shows directly carries a "+5" label; tapping it opens
        // the image viewer for all of them.
        comments.root().find("+5")!!.tap()
        val images = nextActivity(comments, ProductCommentImagesActivity::class.java)!!
        val grid = images.findViewById<RecyclerView>(R.id.recyclerView)
        // Five items in the grid match the five imgUrls sent above.
        assertTrue(idleUntil { grid.adapter?.itemCount == 5 })

        val apple = detail("1001")
        apple.findViewById<View>(R.id.moreCommentBtn).performClick()
        val two = nextActivity(apple, ProductCommentsActivity::class.java)!!
        // Product 1001 already has exactly two comments, listed in this order.
        expect(listOf("阿珍", "小林")) { two.root().names() }
    }

    @Test
    fun similarProductsListTheSameCategory() {
        loginAs("13800000303")
        val page = detail("1003")
        assertTrue(idleUntil { page.shown(R.id.sameCategoryBtn) && page.text(R.id.nameTxt) == "丹东草莓" })
        page.findViewById<View>(R.id.sameCategoryBtn).performClick()
        val same = nextActivity(page, SameCategoryProductActivity::class.java)!!
        // The result of this wait is ignored on purpose; the next assertion then reports the
        // actual set if the list never settles.
        idleUntil { same.root().names().toSet() == setOf("蓝莓鲜果", "阳光玫瑰葡萄", "智利车厘子") }
        assertEquals(setOf("蓝莓鲜果", "阳光玫瑰葡萄", "智利车厘子"), same.root().names().toSet())
        // The opened product's own name is still on screen, yet it is not one of the listed
        // product names.
        assertNotNull(same.textView("丹东草莓"))
    }

    @Test
    fun favouriteShowsInMyFavouritesAndUnfavouriteRemovesIt() {
        loginAs("13800000304")
        val page = detail("1002")
        val collect = page.findViewById<View>(R.id.collectBtn)
        assertTrue(idleUntil { page.text(R.id.nameTxt) == "库尔勒香梨" })
        collect.performClick()
        assertTrue(idleUntil { collect.isActivated })
        val mine = Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        expect(listOf("库尔勒香梨")) { mine.root().names() }

        collect.performClick()
        assertTrue(idleUntil { !collect.isActivated })
        // Unfavouriting must also clear the list on the server, not only the button state.
        assertEquals(0, api("app/product/collect/list").getAsJsonArray("data").size())
        // The favourites page opened earlier has to catch up and show an empty list.
        assertTrue(idleUntil { mine.root().names().isEmpty() })
    }

    @Test
    fun addToCartThroughTheSpecDialog() {
        loginAs("13800000305")
        val page = detail("1001")
        assertTrue(idleUntil { page.text(R.id.nameTxt) == "红富士苹果" })
        page.findViewById<View>(R.id.joinCartBtn).performClick()
        val dialog = page.specDialog()
        // A fixed wait lets the dialog lay out its spec options before they are tapped.
        idleUntil(300)
        dialog.find("2.5kg")!!.tap()
        dialog.find("切块")!!.tap()
        dialog.find("+")!!.performClick()
        dialog.find("+")!!.performClick()
        dialog.findViewById<View>(R.id.okBtn).performClick()
        // Choosing "2.5kg" selects sku 100102, and two "+" clicks from zero give a count of 2.
        assertTrue(idleUntil { cartNums() == mapOf("100102" to 2) })
        val line = api("app/product/cart/list").getAsJsonArray("data")[0].asJsonObject
        assertEquals("切块", line["specRemarks"].asString)
        assertTrue(idleUntil { page.text(R.id.cartCountTxt) == "2" })
    }

    @Test
    fun specDialogShowsTheCountInTheCartForTheSavedRemark() {
        loginAs("13800000309")
        api("app/product/cart/add?productSkuId=100101&num=2&specRemarks=切块")
        api("app/product/cart/add?productSkuId=100101&num=1&specRemarks=不切")
        // The cart lines were added on the server without the app knowing, so the manager reloads
        // to see both of them.
        ShopCartManager.instance.reload()
        assertTrue(idleUntil { ShopCartManager.instance.products.size == 2 })
        val page = detail("1001")
        assertTrue(idleUntil { page.text(R.id.nameTxt) == "红富士苹果" })
        page.findViewById<View>(R.id.joinCartBtn).performClick()
        idleUntil(300)
        // The cart holds 2 of sku 100101 under "切块" and 1 under "不切"; the dialog shows 2, not the
        // total 3, so the count follows the remark rather than the whole sku.
        assertEquals(2, page.specDialog().findViewById<AnimShopButton>(R.id.cartBtn).count)
    }

    @Test
    fun stockLimitStopsAddingMore() {
        loginAs("13800000306")
        val page = detail("2004")   // 胡萝卜: one left
        assertTrue(idleUntil { page.text(R.id.nameTxt) == "胡萝卜" })
        page.findViewById<View>(R.id.joinCartBtn).performClick()
        assertTrue(idleUntil { page.text(R.id.cartCountTxt) == "1" })
        // With one unit in stock, the second add must be refused.
        page.findViewById<View>(R.id.joinCartBtn).performClick()
        idleUntil(500)
        assertEquals("已达限购数量，无法加购更多啦", ShadowToast.getTextOfLatestToast())
        // The refused add leaves the cart at one unit of sku 200401.
        assertEquals(mapOf("200401" to 1), cartNums())
    }

    @Test
    fun buyNowOpensTheOrderForTheChosenSkuCountAndRemark() {
        loginAs("13800000307")
        val page = detail("1001")
        assertTrue(idleUntil { page.text(R.id.nameTxt) == "红富士苹果" })
        page.findViewById<View>(R.id.buyBtn).performClick()
        val dialog = page.specDialog()
        idleUntil(300)
        assertEquals("立即购买", dialog.findViewById<TextView>(R.id.okBtn).text.toString())
        dialog.find("2.5kg")!!.tap()
        dialog.find("切块")!!.tap()
        dialog.find("+")!!.performClick()
        dialog.find("+")!!.performClick()
        dialog.find("+")!!.performClick()
        dialog.findViewById<View>(R.id.okBtn).performClick()
        val submit = nextActivity(page, SubmitOrderActivity::class.java)!!
        // Three "+" clicks give "x3" on the order page, and the order on the server has num 3 for
        // sku 100102.
        assertTrue(idleUntil { submit.textView("x3") != null })
        assertNotNull(submit.textView("红富士苹果"))
        assertEquals("2.5kg，切块", submit.findViewById<TextView>(R.id.specTxt).text.toString())
        val order = api("app/product/order/list?pageSize=10&pageNum=1").getAsJsonArray("data")[0].asJsonObject
        val item = order.getAsJsonArray("products")[0].asJsonObject
        assertEquals("100102", item["productSkuId"].asString)
        assertEquals(3, item["num"].asInt)
    }

    @Test
    fun buyNowOnABargainStartsTheBargainAndANewcomerProductIsRefusedOnce() {
        loginAs("13800000308")
        val bargain = detail("1006")
        assertTrue(idleUntil { bargain.text(R.id.buyBtn) == "立即砍价" })
        bargain.findViewById<View>(R.id.buyBtn).performClick()
        // On a bargain product the buy button starts a bargain and opens its detail page instead
        // of the spec dialog.
        assertTrue(idleUntil { nextActivity(bargain, BargainingDetailActivity::class.java) != null })

        // A paid order for sku 300301, placed directly through the server, comes before this user
        // opens product 3003. Buying there is then refused with a message.
        val order = api("app/product/order/buy", """{"productSkuId":"300301","num":1}""").getAsJsonObject("data")
        TestServer.server.payOrder(order["no"].asString)
        loginAs("13800000308")
        val eggs = detail("3003")
        assertTrue(idleUntil { eggs.text(R.id.nameTxt) == "散养土鸡蛋" })
        eggs.findViewById<View>(R.id.buyBtn).performClick()
        assertTrue(idleUntil { eggs.textView("您已经购买过新人商品") != null })
    }
}
