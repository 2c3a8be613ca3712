/*
 * Drives the job, application, customer-center and chat screens under Robolectric against the
 * shared test server. Each test logs in with its own number, then fills fields with type and moves
 * through screens with tap, performClick and nextActivity. It completes pickers with pickInDialog
 * and album choices with pickPhoto. Results are checked in toasts, in on-screen text through
 * textView and showing, or in what the server recorded, through TestServer.server helpers and api.
 * await advances the paused main looper until a condition holds; on timeout it fails with the
 * visible texts, so a failure report shows what the screen held instead.
 */
package com.aldania.app.android

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.my.ApplyJobActivity
import com.aldania.app.android.activity.my.ChatActivity
import com.aldania.app.android.activity.my.CustomerCenterActivity
import com.aldania.app.android.activity.my.JobActivity
import com.aldania.app.android.activity.my.JobDetailActivity
import com.aldania.app.android.activity.my.JoinDistributorActivity
import com.aldania.app.android.activity.my.JoinFooderActivity
import com.aldania.app.android.activity.product.OrderDetailActivity
import com.aldania.app.android.manager.UserManager
import com.aldania.app.common.adapter.ConversationMessageAdapter
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** W1 jobs, W2 applications, W3 customer center, W4 chat with customer service. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * Touching TestServer.server starts the server and sets app.server before any activity in this
     * class is built.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /**
     * Sends a GET, or a POST with a JSON body when json is given. userToken()!! makes it throw
     * unless a user is logged in.
     */
    private fun api(path: String, json: String? = null): String = OkHttpClient().newCall(Request.Builder()
        .url("http://" + System.getProperty("app.server") + "/" + path)
        .header("Authorization", UserManager.userToken()!!)
        .apply { if (json != null) post(RequestBody.create(MediaType.parse("application/json"), json)) }
        .build()).execute().body()!!.string()

    /**
     * The activity is built without intent extras and taken through setup, so it is created,
     * started and resumed before the test uses it.
     */
    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()

    /**
     * Matches a part of any shown text, unlike textView, which needs the whole text of one view.
     * Longer body texts are checked this way.
     */
    private fun Activity.showing(part: String) = shownTexts().any { it.contains(part) }

    /** Taps the list row (or the view) showing this text. */
    private fun Activity.tap(text: String) {
        // Climbs from the label to the first ancestor that has a click listener or sits directly
        // in a RecyclerView, i.e. the list row. It stops when the parent is no longer a View, at
        // the window root.
        var v: View = textView(text)!!
        while (v.parent !is RecyclerView && v.parent is View && !v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The picker dialog's 确定. */
    private fun pickInDialog() {
        // 确定 is pressed without changing the picker, so whatever it has preselected is taken. The
        // dialog must be the latest one shown, opened by the click just before.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.allViews().filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    /** The user picks a photo in the album screen that the app opened. */
    private fun pickPhoto(name: String) {
        // The temp file gets the name as content, so it is not empty. Its path goes to the album's
        // static result callback as the user's pick. Each call here follows a tap that opens the
        // album.
        val f = File.createTempFile(name, ".png").apply { writeText(name) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = f.path }))
    }

    /**
     * Storage and camera permissions are granted up front, so photo and chat-image steps are not
     * stopped by a permission request.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /** Runs the app until [done] holds; else fails with what the screen shows. */
    private fun <A : Activity> A.await(done: A.() -> Boolean) { if (!idleUntil(20_000) { done() }) fail(shownTexts().toString()) }

    @Test
    fun jobsListDetailAndApply() {
        loginAs("13800001801")
        val list = open<JobActivity>()
        list.await { textView("配送骑手") != null && textView("门店拣货员") != null }
        // The list must hold no row with this job title, while the two awaited above are shown.
        assertNull(list.textView("采购专员"))
        list.tap("门店拣货员")
        val detail = nextActivity(list, JobDetailActivity::class.java)!!
        detail.await { showing("按订单拣货、打包。") && showing("能适应早晚班") }
        detail.findViewById<View>(R.id.okBtn).performClick()
        val apply = nextActivity(detail, ApplyJobActivity::class.java)!!
        apply.await { textView("门店拣货员") != null }
        apply.type(R.id.nameEt, "李四")
        apply.type(R.id.phoneEt, "13800001801")
        apply.findViewById<View>(R.id.woman).performClick()
        apply.findViewById<View>(R.id.okBtn).performClick()
        // Name, phone and sex are already set, so the submit is refused with a toast about the
        // missing birth date. It leaves the test on the same screen.
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast())
        apply.findViewById<View>(R.id.birthDayTxt).performClick()
        pickInDialog()
        apply.findViewById<View>(R.id.okBtn).performClick()
        // A valid submit finishes the screen; the success toast is read only after that.
        apply.await { isFinishing }
        assertEquals("提交并投递成功", ShadowToast.getTextOfLatestToast())
        val sent = TestServer.server.applications("13800001801", "job")
        // sent is the failure message, so a failing check prints the recorded application. sex 2
        // is expected after the click on the woman button.
        assertTrue(sent, sent.contains("\"jobId\":\"2\"") && sent.contains("\"sex\":2") && sent.contains("李四"))
    }

    @Test
    fun distributorApplicationUploadsPhotosAndSends() {
        loginAs("13800001802")
        grantStorage()
        val join = open<JoinDistributorActivity>()
        join.type(R.id.nameEt, "王五")
        join.type(R.id.phoneEt, "13800001802")
        join.findViewById<View>(R.id.okBtn).performClick()
        // Without a region the submit only shows this toast. The region, scope and both photos are
        // then filled in before the second submit.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast())
        join.findViewById<View>(R.id.areaTxt).performClick()
        pickInDialog()
        join.findViewById<View>(R.id.radio2).performClick()
        join.findViewById<View>(R.id.topImage).performClick()
        pickPhoto("front")
        join.findViewById<View>(R.id.bottomImage).performClick()
        pickPhoto("back")
        join.findViewById<View>(R.id.okBtn).performClick()
        join.await { textView("提交成功") != null }
        val sent = TestServer.server.applications("13800001802", "dealer")
        // radio2 is expected to send scope 2. "/files/" means the photo fields must hold server
        // file paths, not local temp paths.
        assertTrue(sent, sent.contains("\"scope\":2") && sent.contains("王五") && sent.contains("/files/"))
    }

    @Test
    fun restaurantBuyerNeedsTheRightSmsCodeThenShowsItsAuditState() {
        loginAs("13800001803")
        grantStorage()
        val join = open<JoinFooderActivity>()
        join.type(R.id.shopNameEt, "好味餐厅")
        join.type(R.id.nameEt, "赵六")
        join.type(R.id.phoneEt, "13800001803")
        join.findViewById<View>(R.id.sendOtpBtn).performClick()
        // Waits until the server has recorded a code for this number, so the wrong code typed next
        // is tested against a real pending code.
        join.await { TestServer.server.lastSmsCode("13800001803") != null }
        join.type(R.id.codeEt, "0")
        for (id in listOf(R.id.topImage, R.id.bottomImage, R.id.cardImage)) {
            join.findViewById<View>(id).performClick()
            pickPhoto("fooder")
        }
        join.findViewById<View>(R.id.okBtn).performClick()
        // The wrong code must be refused with a toast mentioning the verification code; the right
        // code is then read from the server and sent.
        join.await { ShadowToast.getTextOfLatestToast()?.contains("验证码") == true }
        join.type(R.id.codeEt, TestServer.server.lastSmsCode("13800001803")!!)
        join.findViewById<View>(R.id.okBtn).performClick()
        join.await { textView("提交成功") != null }
        // Straight after a successful submit, the server's certificate detail is expected to show
        // auditStatus 0. The My tab then shows it as under review.
        assertTrue(api("app/enterprise/certificate/detail").contains("\"auditStatus\":0"))

        val main = open<MainActivity>()
        // Child 3 of the tab bar is the tab holding the enterprise entry.
        main.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(3).performClick()
        main.await { textView("企业入驻") != null }
        main.textView("企业入驻")!!.performClick()
        main.await { textView("审核中") != null }
        main.textView("修改")!!.performClick()
        val again = nextActivity(main, JoinFooderActivity::class.java)!!
        // 修改 reopens the form prefilled with the submitted shop name.
        assertEquals("好味餐厅", again.findViewById<EditText>(R.id.shopNameEt).text.toString())
    }

    @Test
    fun customerCenterAnswersQuestionsAndListsTheOrdersToUrge() {
        loginAs("13800001804")
        // Buys one item through the API and pays it on the server by the order number taken from
        // the response. This leaves a paid order for the urge list.
        val order = api("app/product/order/buy", """{"productSkuId":"200301","num":1}""")
        val no = Regex("\"no\":\"([^\"]+)\"").find(order)!!.groupValues[1]
        assertTrue(TestServer.server.payOrder(no))

        val center = open<CustomerCenterActivity>()
        center.await { textView("订单问题") != null && textView("售后与退款") != null }
        val keyword = center.findViewById<EditText>(R.id.searchEt)
        keyword.setText("退款")
        // The search runs through the keyboard's search action. 退款 leaves only the after-sales
        // category, and an empty keyword brings all categories back.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        center.await { textView("售后与退款") != null && textView("订单问题") == null }
        keyword.setText("")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        center.await { textView("订单问题") != null }
        center.tap("订单问题")
        center.await { textView("如何取消订单") != null }
        center.textView("如何取消订单")!!.performClick()
        center.await { showing("待支付和未开始配送的订单可在订单详情页点击") }

        // The urge button lists orders waiting for delivery; tapping the row by its product name
        // must open OrderDetailActivity.
        center.findViewById<View>(R.id.cuiOrderBtn).performClick()
        center.await { textView("待配送") != null }
        center.tap("土豆")
        assertNotNull(nextActivity(center, OrderDetailActivity::class.java))
    }

    @Test
    fun chatConnectsSendsTextAndImageAndKeepsHistory() {
        UserManager.logout {}
        loginAs("13800001805")
        grantStorage()
        val center = open<CustomerCenterActivity>()
        center.findViewById<View>(R.id.okBtn).performClick()
        val chat = nextActivity(center, ChatActivity::class.java)!!
        val input = chat.findViewById<EditText>(R.id.editText)
        // The input hint and the suggested-questions text together are taken as the sign that the
        // chat has connected.
        chat.await { input.hint == "请输入..." && textView("猜你想问") != null }
        input.setText("退款多久到账")
        chat.findViewById<View>(R.id.sendButton).performClick()
        chat.await { showing("审核通过后1-3个工作日原路退回。") }

        // The extension panel is opened before its image button, then the photo goes through the
        // album callback.
        chat.findViewById<View>(R.id.extImageView).performClick()
        chat.findViewById<View>(R.id.imageEx).performClick()
        pickPhoto("chat")
        chat.await { showing("已收到您发送的图片") }
        // The server history must hold both the sent text and an uploaded image path.
        val history = api("app/chats/history?fromMessageId=0&offset=20")
        assertTrue(history, history.contains("退款多久到账") && history.contains("/files/"))

        val again = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        // The adapter's message list is read once, so the await below only sees messages added to
        // that same list object. A fresh ChatActivity must load both outgoing messages from
        // history.
        val shown = (again.findViewById<RecyclerView>(R.id.msgRecyclerView).adapter as ConversationMessageAdapter).messages
        again.await { shown.any { it.content == "退款多久到账" && it.isOutgoing } && shown.any { it.isImageType() && it.isOutgoing } }
    }

    @Test
    fun chatConnectsOnceAnAgentComesOnDuty() {
        UserManager.logout {}
        loginAs("13800001806")
        // With no agent on duty the chat must not connect until one comes on duty.
        TestServer.server.setAgentsOnDuty(false)
        try {
            val chat = open<ChatActivity>()
            // Waits until the socket logs a received text with this prefix, before agents are put
            // back on duty.
            chat.await { ShadowLog.getLogsForTag("VSocketManager").any { it.msg.startsWith("recive Text:30000#") } }
            TestServer.server.setAgentsOnDuty(true)
            val input = chat.findViewById<EditText>(R.id.editText)
            chat.await { input.hint == "请输入..." }
        } finally {
            // Agents are put back on duty even when an await fails, so later tests in the same JVM
            // can connect.
            TestServer.server.setAgentsOnDuty(true)
        }
    }
}
