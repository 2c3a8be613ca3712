/*
 * Drives the category tab, CategoryActivity and SearchActivity under Robolectric by clicking their
 * views, then checks both the lists they show and the state the server keeps. The top-level
 * helpers at the end find rows and labels by their shown text (names, row, find, tap) and read the
 * server as the logged-in user (api, cartNums). Screens fill from network replies after a click
 * returns, so every check goes through expect or idleUntil instead of reading once. Tests that add
 * to a cart log in as their own user first, so the exact cart maps they expect are not mixed with
 * another test's adds.
 */
package com.aldania.app.android

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.activity.main.CategoryActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.SearchActivity
import com.aldania.app.android.activity.product.ShopCartActivity
import com.aldania.app.android.dialog.CategoryDropDownDialog
import com.aldania.app.android.fragment.CategoryFragment
import com.aldania.app.android.fragment.HomeFragment
import com.aldania.app.android.manager.UserManager
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C1 category tab and CategoryActivity, C2 search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CategoryTest {
    companion object {
        /**
         * Touches TestServer.server before any test in this class runs, so whatever its first
         * access sets up is in place before the app sends a request.
         */
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    @Test
    fun categoryTabListsSortsAddsToCartAndDropsDownAllCategories() {
        // A logged-in user is needed because the cart step below is checked against this user's
        // cart on the server.
        loginAs("13800000201")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicks the second child of the tab bar; the next line looks for the CategoryFragment
        // this click adds, and first() throws NoSuchElementException if there is none.
        main.findViewById<android.view.ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        val page = main.supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().first().requireView()
        // The tab opens on its first category, which lists these two products in this order.
        expect(listOf("红富士苹果", "库尔勒香梨")) { page.names() }
        val banner = page.findViewById<View>(R.id.categoryBannerViewPager)
        // Banner images arrive after the page is shown, so the test waits until a view with the
        // banner_image id exists before clicking one.
        assertTrue(idleUntil { banner.isShown && banner.allViews().any { it.id == R.id.banner_image } })
        banner.allViews().first { it.id == R.id.banner_image }.performClick()
        // nextStartedActivity returns and removes the newest started intent; the banner passes its
        // target as the "id" extra.
        assertEquals("5001", shadowOf(main).nextStartedActivity.getStringExtra("id"))

        // Top-level list first, then the second-level list; each tap replaces the product list,
        // which expect waits for.
        page.findViewById<RecyclerView>(R.id.topRecyclerView).find("时令蔬菜")!!.tap()
        expect(listOf("有机上海青", "菠菜")) { page.names() }
        page.findViewById<RecyclerView>(R.id.primaryRecyclerView).find("根茎")!!.tap()
        expect(listOf("土豆", "胡萝卜")) { page.names() }
        // The price button toggles the order: the first click puts 胡萝卜 ahead of 土豆, and the second
        // click puts 土豆 first again.
        page.findViewById<View>(R.id.priceSortBtn).performClick()
        expect(listOf("胡萝卜", "土豆")) { page.names() }
        page.findViewById<View>(R.id.priceSortBtn).performClick()
        expect(listOf("土豆", "胡萝卜")) { page.names() }

        // row climbs from the 土豆 label to its list row, so the cart button clicked belongs to that
        // product; the server cart must then hold exactly one of SKU 200301.
        page.row("土豆").findViewById<View>(R.id.cartBtn).performClick()
        assertTrue(idleUntil { cartNums() == mapOf("200301" to 1) })

        page.findViewById<View>(R.id.expandBtn).performClick()
        // The drop-down is found among the activity's own views, so it sits in that view tree
        // rather than in a separate window; its entries load after it opens, hence the wait below.
        val dialog = main.root().allViews().filterIsInstance<CategoryDropDownDialog>().first()
        assertTrue(idleUntil { dialog.find("肉禽蛋") != null })
        dialog.find("肉禽蛋")!!.tap()
        expect(listOf("澳洲谷饲牛排", "黑猪五花肉")) { page.names() }
    }

    @Test
    fun homeGridOpensCategoryActivityOnThatCategoryAndUnknownIdFallsBackToFirst() {
        // No login here: the home grid opens a category for a guest too.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first().requireView()
        val grid = home.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        // The home grid fills after the screen is set up, so the test waits for the 海鲜水产 entry
        // before tapping it.
        assertTrue(idleUntil { grid.find("海鲜水产") != null })
        grid.find("海鲜水产")!!.tap()
        // The grid tap starts CategoryActivity on 海鲜水产, which must list these two products and
        // show its back arrow.
        val category = nextActivity(main, CategoryActivity::class.java)!!
        expect(listOf("鲜活基围虾", "冰鲜三文鱼")) { category.root().names() }
        assertEquals(View.VISIBLE, category.findViewById<View>(R.id.ivBack).visibility)

        // An id that matches no category ("999") makes the screen fall back to the first category,
        // the same list the tab opens on.
        val unknown = Robolectric.buildActivity(CategoryActivity::class.java,
            Intent().putExtra("id", "999")).setup().get()
        expect(listOf("红富士苹果", "库尔勒香梨")) { unknown.root().names() }
        // pulling up at a list's end moves to the next second-level category, pulling down back
        val refresh = unknown.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // A load-more must end with four names led by 丹东草莓, so the next second-level category's
        // list replaces the first one.
        refresh.autoLoadMore()
        assertTrue(idleUntil { unknown.root().names().size == 4 && unknown.root().names()[0] == "丹东草莓" })
        // A refresh goes back, bringing the first category's two products again.
        refresh.autoRefresh()
        expect(listOf("红富士苹果", "库尔勒香梨")) { unknown.root().names() }
    }

    @Test
    fun searchByTypingAndHistoryWithChipsSortingAndCart() {
        // A user of its own, so this test's cart and search history stay apart from the first
        // test's.
        loginAs("13800000202")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            .requireView().findViewById<View>(R.id.searchBtn).performClick()
        val search = nextActivity(main, SearchActivity::class.java)!!
        val edit = search.findViewById<TextView>(R.id.searchEt)
        // Setting the text alone runs the search; there is no submit step.
        edit.setText("水果")
        val chips = search.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        // Waits for both the results and the 莓果 chip, since they may fill in either order.
        assertTrue(idleUntil { search.root().names() == listOf("红富士苹果", "库尔勒香梨") && chips.find("莓果") != null })
        // The 莓果 chip narrows the 水果 results to four products; xlSortBtn then reorders them,
        // putting 蓝莓鲜果 first and moving 丹东草莓 to third.
        chips.find("莓果")!!.tap()
        expect(listOf("丹东草莓", "蓝莓鲜果", "阳光玫瑰葡萄", "智利车厘子")) { search.root().names() }
        search.findViewById<View>(R.id.xlSortBtn).performClick()
        expect(listOf("蓝莓鲜果", "阳光玫瑰葡萄", "丹东草莓", "智利车厘子")) { search.root().names() }
        // The row's "+" adds one of SKU 100301 to the server cart; the floating view then offers
        // 购物车, which opens ShopCartActivity.
        search.root().row("丹东草莓").find("+")!!.performClick()
        assertTrue(idleUntil { cartNums() == mapOf("100301" to 1) })
        val float = search.findViewById<View>(R.id.floatView)
        assertTrue(idleUntil { float.find("购物车") != null })
        float.find("购物车")!!.tap()
        assertEquals(ShopCartActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)

        // Clearing the field shows the history list, which must now hold 水果 from the search above.
        edit.setText("")
        val history = search.findViewById<RecyclerView>(R.id.historyRecyclerView)
        assertTrue(idleUntil { history.find("水果") != null })
        edit.setText("牛排")
        expect(listOf("澳洲谷饲牛排")) { search.root().names() }
        edit.setText("")
        assertTrue(idleUntil { history.find("牛排") != null })
        // Tapping a history entry puts it back into the field and reruns that search, which again
        // gives two products.
        history.find("水果")!!.tap()
        assertTrue(idleUntil { edit.text.toString() == "水果" && search.root().names().size == 2 })

        // A new SearchActivity still lists both keywords, so the history outlives the activity
        // that recorded it.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val kept = again.findViewById<RecyclerView>(R.id.historyRecyclerView)
        assertTrue(idleUntil { kept.find("水果") != null && kept.find("牛排") != null })
        // Deleting asks for confirmation first; after 确定 the list empties and its title row is set
        // to GONE.
        again.findViewById<View>(R.id.deleteHistoryBtn).performClick()
        again.textView("确定")!!.performClick()
        assertTrue(idleUntil { kept.find("水果") == null })
        assertEquals(View.GONE, again.findViewById<View>(R.id.historyTitleLayout).visibility)
    }

    @Test
    fun typingAKeywordKeepsOnlyTheWholeKeywordInTheHistory() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val edit = search.findViewById<TextView>(R.id.searchEt)
        // Typing 牛 and then 牛排 passes through a shorter keyword; only the final one may be stored,
        // so 牛 must be absent while 牛排 is present.
        edit.setText("牛")
        edit.setText("牛排")
        expect(listOf("澳洲谷饲牛排")) { search.root().names() }
        edit.setText("")
        val history = search.findViewById<RecyclerView>(R.id.historyRecyclerView)
        assertTrue(idleUntil { history.find("牛排") != null })
        assertEquals(null, history.find("牛"))
    }

    @Test
    fun searchWithNoMatchShowsNothingAndKeepsLastKeyword() {
        // The keyword extra runs a search as the screen opens and records 大米 as
        // UserManager.lastSearchKeyword.
        val search = Robolectric.buildActivity(SearchActivity::class.java,
            Intent().putExtra("keyword", "大米")).setup().get()
        expect(listOf("五常大米")) { search.root().names() }
        assertEquals("大米", UserManager.lastSearchKeyword)
        search.findViewById<TextView>(R.id.searchEt).setText("榴莲")
        // An empty list already holds before the 榴莲 search answers, so waiting for it would pass
        // at once; the test idles with no condition and checks once after.
        idleUntil(1_000)
        assertTrue(search.root().names().isEmpty())
        // With no results the chip list is GONE, and a search that matches nothing leaves
        // lastSearchKeyword at 大米.
        assertEquals(View.GONE, search.findViewById<View>(R.id.categoryRecyclerView).visibility)
        assertEquals("大米", UserManager.lastSearchKeyword)
    }
}

/** Product names shown in the shown list rows (ids nameTxt) under this view, top to bottom. */
fun View.names(): List<String> = allViews().filterIsInstance<TextView>()
    .filter { it.id == R.id.nameTxt && it.isShown && it.parentRow() != null }.map { it.text.toString() }.toList()

/**
 * Walks up from the view to the direct child of the nearest RecyclerView, which is the row holding
 * it, and returns null when no RecyclerView is above; names uses this to skip nameTxt labels
 * outside any list.
 */
private fun View.parentRow(): View? {
    var v: View = this
    while (v.parent is View) {
        if (v.parent is RecyclerView) return v
        v = v.parent as View
    }
    return null
}

/** The list row that shows [name]. */
fun View.row(name: String): View = find(name)!!.parentRow()!!

/**
 * Returns the first shown TextView whose text equals text exactly, or null, so callers use
 * find(...) != null as a wait condition.
 */
fun View.find(text: String): TextView? =
    allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text?.toString() == text }

/** Clicks the nearest view (itself or a parent) that takes clicks, as a finger would. */
fun View.tap() {
    var v: View = this
    // Climbs to the nearest view with a click listener; if no view on the way has one, the topmost
    // view reached gets the click.
    while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
    v.performClick()
}

/** GET (or POST json) on the stand-in server as the logged-in user. */
fun api(path: String, json: String? = null): JsonObject {
    // The host comes from the app.server system property, and the call is plain HTTP.
    val b = Request.Builder().url("http://${System.getProperty("app.server")}/$path")
    // The Authorization header is added only while a user token exists, so logged-out calls go
    // without it.
    UserManager.userToken()?.let { b.header("Authorization", it) }
    // A json body turns the call into a POST; without one it stays a GET.
    if (json != null) b.post(RequestBody.create(MediaType.parse("application/json"), json))
    // execute() runs on the calling thread, use closes the response, and a body that is not a JSON
    // object throws.
    return OkHttpClient().newCall(b.build()).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
}

/** The user's cart on the server: sku id to count. */
fun cartNums(): Map<String, Int> = api("app/product/cart/list").getAsJsonArray("data")
    .associate { it.asJsonObject["productSkuId"].asString to it.asJsonObject["num"].asInt }

/** Waits until [actual] gives [expected], then checks it (so a failure shows what was seen). */
fun <T> expect(expected: T, actual: () -> T) {
    // The wait's result is ignored; the assert reads actual again, so a failure reports the last
    // value seen.
    idleUntil { actual() == expected }
    assertEquals(expected, actual())
}
