/*
 * Drives the recipe screen under Robolectric against the shared local test server and checks what
 * it shows, how its favourite button follows the server's collect list, how its buy button leads
 * to the ingredient screen that adds items to the cart, and what a logged-out user sees. Each test
 * logs in with its own phone number through loginAs, or logs out, before opening the screen. That
 * way favourites and cart lines left by one test do not show in another while the server lives for
 * the whole JVM. await advances the paused main looper until the expected views appear, because
 * responses arrive on other threads. api reads server state with the current user's token, so it
 * only works after a login.
 */
package com.aldania.app.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.activity.my.LoginActivity
import com.aldania.app.android.activity.product.FoodMaterialActivity
import com.aldania.app.android.activity.product.FoodMenuActivity
import com.aldania.app.android.manager.UserManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** F1 recipe screen, F2 buying its ingredients. */
@RunWith(RobolectricTestRunner::class)
class RecipeTest {
    /**
     * Reading TestServer.server starts the server and sets the app.server property once, before
     * any test in this class builds an activity.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /** What the server holds for the logged-in user. */
    private fun api(path: String): String = OkHttpClient().newCall(Request.Builder()
        .url("http://" + System.getProperty("app.server") + "/" + path)
        .header("Authorization", UserManager.userToken()!!).build()).execute().body()!!.string()

    /** The recipe screen as product detail and My favourites open it. */
    private fun openRecipe(id: String): FoodMenuActivity = Robolectric.buildActivity(FoodMenuActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FoodMenuActivity::class.java).putExtra("id", id)).setup().get()

    /**
     * A list with no adapter yet counts as 0 rows, so the count can be polled before the screen
     * has bound its lists.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    /** Runs the app until [done] holds; else fails with what the screen shows. */
    private fun <A : Activity> A.await(done: A.() -> Boolean) { if (!idleUntil(20_000) { done() }) fail(shownTexts().toString()) }

    @Test
    fun recipeShowsStepsAndMoreRecipesAndFavouriteFollowsTheServer() {
        loginAs("13800001701")
        val menu = openRecipe("1")
        // The title and exactly 2 more-recipe rows are awaited together, so the ingredient text
        // and the 3 step rows asserted next are checked only once the screen has loaded.
        menu.await { textView("番茄土豆炖牛腩") != null && findViewById<RecyclerView>(R.id.moreFoodRecyclerView).count() == 2 }
        assertNotNull(menu.textView("牛排400g、土豆2个"))
        assertEquals(3, menu.findViewById<RecyclerView>(R.id.stepRecyclerView).count())

        val collect = menu.findViewById<View>(R.id.collectBtn)
        // Each click is followed by waiting for the button's activated state to flip before the
        // server list is read. The second click must undo the first, so the recipe is in the
        // collect list after one click and gone after two.
        collect.performClick()
        menu.await { collect.isActivated }
        assertTrue(api("app/cookbook/collect/list?pageNum=1&pageSize=10").contains("番茄土豆炖牛腩"))
        collect.performClick()
        menu.await { !collect.isActivated }
        assertFalse(api("app/cookbook/collect/list?pageNum=1&pageSize=10").contains("番茄土豆炖牛腩"))
    }

    @Test
    fun ingredientTabsAddToCart() {
        loginAs("13800001702")
        val menu = openRecipe("1")
        menu.await { textView("番茄土豆炖牛腩") != null }
        menu.findViewById<View>(R.id.buyBtn).performClick()
        // nextActivity returns null unless the last started intent names FoodMaterialActivity, so
        // !! makes the test stop here if the buy button opened anything else.
        val material = nextActivity(menu, FoodMaterialActivity::class.java)!!
        material.await { textView("土豆") != null }
        assertNotNull(material.textView("澳洲谷饲牛排"))
        // The "+" is searched only among the views under the ingredient label's parent row, so the
        // click adds that ingredient. The cart check then expects productId 2003.
        val row = material.textView("土豆")!!.parent as View
        row.allViews().filterIsInstance<TextView>().first { it.text == "+" }.performClick()
        // await calls api on every poll, so it keeps asking the server until the cart holds the
        // product or the 20 s timeout fails the test.
        material.await { api("app/product/cart/list").contains("\"productId\":\"2003\"") }

        // Moving the pager to its second page must bring up that tab's ingredient list.
        material.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        material.await { textView("压榨花生油") != null }
    }

    @Test
    fun loggedOutSeesNoMoreRecipesAndFavouriteAsksToLogIn() {
        UserManager.logout {}
        val menu = openRecipe("2")
        menu.await { textView("蒜蓉菠菜") != null }
        // With no user, the more-recipes list is expected to stay at 0 rows even after the title
        // has loaded.
        assertEquals(0, menu.findViewById<RecyclerView>(R.id.moreFoodRecyclerView).count())
        menu.findViewById<View>(R.id.collectBtn).performClick()
        // For a logged-out user, the favourite button must start LoginActivity instead of changing
        // the favourite.
        assertNotNull(nextActivity(menu, LoginActivity::class.java))
    }

    @Test
    fun stepImagesLeaveTheScreensOtherImagesAtTheirOwnSize() {
        val menu = openRecipe("1")
        val steps = menu.findViewById<RecyclerView>(R.id.stepRecyclerView)
        // childCount counts laid-out child views, not adapter rows, so the check below runs only
        // once at least one step row is on screen.
        menu.await { steps.childCount > 0 }
        // the next image the screen loads, e.g. a more-recipes cover
        assertNotEquals(Target.SIZE_ORIGINAL, Glide.with(menu).load("img/p1001.png").overrideWidth)
    }
}
