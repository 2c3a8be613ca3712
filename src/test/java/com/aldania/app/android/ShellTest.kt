/*
 * Holds ShellSteps, helpers shared with other test classes, and ShellTest, which checks the app
 * shell: tab switching, the cart badge, the unpaid-order reminder, the update dialog and the
 * help-bargain link. ShellSteps talks to the server directly and logs users in there without
 * touching the app. It also runs the splash through to the main screen and waits for a started
 * activity. It reads private lazy fields by reflection. ShellTest resets the published version and
 * logs out after each test, because server and app state outlive a single test.
 */
package com.aldania.app.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.SplashActivity
import com.aldania.app.android.activity.my.LoginActivity
import com.aldania.app.android.activity.my.MyOrdersActivity
import com.aldania.app.android.manager.UserManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import q.rorbin.badgeview.Badge
import com.aldania.app.android.ShellSteps.dialogTexts
import com.aldania.app.android.ShellSteps.api
import com.aldania.app.android.ShellSteps.lazyField
import com.aldania.app.android.ShellSteps.opened
import com.aldania.app.android.ShellSteps.serverLogin
import com.aldania.app.android.ShellSteps.startApp

/** Steps shared by ShellTest and HomeTest. */
object ShellSteps {
    /** Calls the stand-in's API directly, as another device of the user (token) would. */
    fun api(path: String, json: String? = null, token: String? = UserManager.userToken()): JsonObject {
        // The default token is read from UserManager when the call is made. A null token sends no
        // Authorization header, and a json body turns the GET into a POST.
        val b = Request.Builder().url("http://${System.getProperty("app.server")}/$path")
        if (token != null) b.header("Authorization", token)
        if (json != null) b.post(RequestBody.create(MediaType.parse("application/json"), json))
        // The body must parse as a JSON object, otherwise asJsonObject throws and fails the test.
        return JsonParser.parseString(OkHttpClient().newCall(b.build()).execute().body()!!.string()).asJsonObject
    }

    /** Logs [phone] in on the server only and returns its Authorization value. */
    fun serverLogin(phone: String): String {
        // Sends the SMS request without a token, reads the code the server recorded, and logs in
        // with token = null. The app's own UserManager stays unchanged, so the app can remain
        // logged out.
        api("common/sms/sendSms?phonenumber=$phone&smsType=1", token = null)
        val code = TestServer.server.lastSmsCode(phone)
        // The result is the access token with "Bearer " in front, ready to pass as token to api.
        return "Bearer " + api("user/app/login", """{"phonenumber":"$phone","smsCode":"$code"}""", null)["data"].asJsonObject["accessToken"].asString
    }

    /** The app's start: splash (agreeing to the privacy dialog) up to the main screen. */
    fun startApp(intent: Intent = Intent()): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Waits for either the agree button, on a start where the privacy dialog shows, or for the
        // splash to finish; the click below only happens when the button is there.
        idleUntil { splash.textView("同意") != null || splash.isFinishing }
        splash.textView("同意")?.performClick()
        return opened(splash, MainActivity::class.java)
    }

    /** Texts shown in the latest dialog window (the update dialog is a platform Dialog). */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.allViews()
        ?.filterIsInstance<TextView>()?.filter { it.isShown }?.map { it.text.toString() }?.toList().orEmpty()

    fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        var next: T? = null
        // Polls until from has started an activity of this type; the built activity is kept in
        // next because idleUntil only returns a Boolean. The assert fails after idleUntil's
        // default timeout.
        assertTrue(idleUntil { nextActivity(from, type)?.also { next = it } != null })
        return next!!
    }

    fun <T> Any.lazyField(name: String): T {
        @Suppress("UNCHECKED_CAST")
        return (javaClass.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(this) as Lazy<T>).value
    }
}

/** S2–S5: tabs, cart badge, unpaid-order reminder, update check, help-bargain link. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    @After fun reset() {
        // Each test starts with a non-forced published version and no logged-in user, whatever the
        // previous test changed.
        TestServer.server.publishVersion("1.6.3", "修复已知问题", false)
        UserManager.logout {}
    }

    private fun MainActivity.badge() = lazyField<Badge>("badgeView").badgeNumber

    @Test
    fun tabsSwitchCartAsksForLoginAndBadgeFollowsTheCart() {
        val main = startApp()
        val tabs = main.findViewById<LinearLayout>(R.id.tabLayout)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // Tab 1 switches the pager, but tab 2 for a logged-out user leaves it on page 1 and starts
        // LoginActivity.
        tabs.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        tabs.getChildAt(2).performClick()
        assertEquals(1, pager.currentItem)
        assertNotNull(nextActivity(main, LoginActivity::class.java))

        // Two SKUs are added on the server only, 2 + 1 items, before the app logs in, so the badge
        // must reach 3 from the server's cart.
        val token = serverLogin("13900000021")
        api("app/product/cart/add?productSkuId=100101&num=2", token = token)
        api("app/product/cart/add?productSkuId=200101&num=1", token = token)
        loginAs("13900000021")
        assertTrue(idleUntil { main.badge() == 3 })
        tabs.getChildAt(0).performClick()
        // Only products with these names are used, and "+" is searched under the name's
        // grandparent item, so one tap adds exactly one item and the badge goes from 3 to 4.
        val plain = setOf("菠菜", "有机上海青", "土豆", "黑猪五花肉", "压榨花生油", "库尔勒香梨", "高筋面粉", "三黄鸡")
        fun name() = main.findViewById<View>(R.id.bottomPager).allViews().firstOrNull { it.id == R.id.nameTxt && (it as TextView).text in plain }
        assertTrue(idleUntil { name() != null })
        val item = name()!!.parent.parent as ViewGroup
        item.allViews().filterIsInstance<TextView>().first { it.text == "+" && it.isShown }.performClick()
        assertTrue(idleUntil { main.badge() == 4 })
        tabs.getChildAt(2).performClick()
        // Once logged in, tab 2 must switch the pager instead of asking for a login.
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun tabIndexGivenAtStartShowsThatPage() {
        // The type extra names the start tab: 1 must mark tab 1 activated and show page 1.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        assertTrue(main.findViewById<LinearLayout>(R.id.tabLayout).getChildAt(1).isActivated)
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun unpaidOrdersBringTheReminderThatOpensMyOrders() {
        loginAs("13900000031")
        // Two unpaid orders are placed through the API before the app starts, so the reminder
        // appears on the main screen.
        api("app/product/order/buy?productSkuId=100101&num=1")
        api("app/product/order/buy?productSkuId=500101&num=2")
        val main = startApp()
        assertTrue(idleUntil { main.textView("您有待支付的订单") != null })
        main.textView("去查看")!!.performClick()
        val orders = opened(main, MyOrdersActivity::class.java)
        // The reminder must open My orders with type 10 in its intent.
        assertEquals(10, orders.intent.getIntExtra("type", -1))
    }

    @Test
    fun newVersionShowsTheUpdateDialogWithItsNotes() {
        // A non-forced newer version must show a dialog naming the version with its notes; 关闭 must
        // dismiss it.
        TestServer.server.publishVersion("1.7.0", "新增会员专区", false)
        startApp()
        assertTrue(idleUntil { "是否升级到1.7.0版本？" in dialogTexts() })
        assertTrue("新增会员专区" in dialogTexts())
        ShadowDialog.getLatestDialog().window!!.decorView.allViews().first { it is TextView && it.text == "关闭" }.performClick()
        assertTrue(idleUntil { dialogTexts().isEmpty() })
    }

    @Test
    fun forcedUpdateCannotBeClosed_sameVersionNoUnpaidOrderAndLinkWithoutIdDoNothing() {
        TestServer.server.publishVersion("2.0.0", "重要更新", true)
        startApp()
        assertTrue(idleUntil { "是否升级到2.0.0版本？" in dialogTexts() })
        // A forced update offers no close button, and back must leave the dialog, with its notes,
        // on screen.
        assertFalse("关闭" in dialogTexts())
        ShadowDialog.getLatestDialog().onBackPressed()
        assertTrue("重要更新" in dialogTexts())
        ShadowDialog.getLatestDialog().window!!.decorView.allViews().first { it is TextView && it.text == "立即升级" }.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var install: Intent? = null
        // 立即升级 must start an install intent for an APK whose file is not empty.
        assertTrue(idleUntil { app.nextStartedActivity?.takeIf { it.type == "application/vnd.android.package-archive" }?.also { install = it } != null })
        assertTrue(File(install!!.data!!.path!!).length() > 0)

        // The installed build is 2.0.0 now: the same version on the server shows no dialog.
        RuntimeEnvironment.getApplication().let { shadowOf(it.packageManager).getInternalMutablePackageInfo(it.packageName).versionName = "2.0.0" }
        loginAs("13900000032")
        // The dialog count is taken before this start, so any new dialog from it makes the counts
        // differ.
        val dialogs = ShadowDialog.getShownDialogs().size
        val main = startApp(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/bargain")))
        // With no done condition, idleUntil runs the full 3 s, giving any dialog or reminder time
        // to appear.
        idleUntil(3_000)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertFalse(main.shownTexts().any { it.contains("待支付的订单") })
        // The link carries no id, so the main screen must start no activity for it.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun helpBargainLinkLogsInAndOpensTheBargainAsHelper() {
        val owner = serverLogin("13900000051")
        // The owner starts a bargain on the server; its id goes into the link the app opens.
        val id = api("app/activity/bargainUser/initiate?productSkuId=100601&specRemarks=", token = owner)["data"].asString
        val main = startApp(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/bargain?id=$id")))
        // The app is logged out after the reset, so the link must lead to LoginActivity first.
        val login = opened(main, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.phoneEt).setText("13900000052")
        login.findViewById<CheckBox>(R.id.agreementCheckBox).isChecked = true
        login.findViewById<View>(R.id.sendOtpBtn).performClick()
        assertTrue(idleUntil { TestServer.server.lastSmsCode("13900000052") != null })
        login.findViewById<EditText>(R.id.smsCodeEt).setText(TestServer.server.lastSmsCode("13900000052"))
        login.findViewById<View>(R.id.loginBtn).performClick()
        assertTrue(idleUntil { login.isFinishing })
        // The login screen's result is handed back to main by hand, since each activity was built
        // on its own.
        shadowOf(main).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)

        val detail = opened(main, BargainingDetailActivity::class.java)
        assertTrue(idleUntil { detail.textView("帮TA助力") != null })
        detail.textView("帮TA助力")!!.performClick()
        // The helper's tap must raise the bargain's currNum, as read with the owner's token, to 1.
        assertTrue(idleUntil { api("app/activity/bargainUser/detail?id=$id", token = owner)["data"].asJsonObject["currNum"].asInt == 1 })
    }
}
