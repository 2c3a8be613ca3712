/*
 * Robolectric tests that drive the account screens end to end against TestServer: SMS and WeChat
 * login, profile edits, settings, feedback, logout, account deletion and the message centre.
 * AccountSteps holds the shared steps, and open registers every activity it builds so that
 * closeOpened, run after each test, can tear them all down. Navigation is followed through the
 * intents an activity starts: next consumes the next started intent and builds the matching
 * activity from it. pickPhoto and weChatAnswers play the gallery and WeChat by feeding their
 * answers to the app's own entry points. Each test begins from a stored blank user.
 */
package com.aldania.app.android

import com.aldania.app.android.AccountSteps.open
import com.aldania.app.android.AccountSteps.next
import com.aldania.app.android.AccountSteps.comeBack
import com.aldania.app.android.AccountSteps.closeOpened
import com.aldania.app.android.AccountSteps.returnResult
import com.aldania.app.android.AccountSteps.type
import com.aldania.app.android.AccountSteps.click
import com.aldania.app.android.AccountSteps.clickText
import com.aldania.app.android.AccountSteps.rowOf
import com.aldania.app.android.AccountSteps.grant
import com.aldania.app.android.AccountSteps.toast
import com.aldania.app.android.AccountSteps.pickPhoto
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.aldania.app.android.activity.main.BrowserActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.my.AboutActivity
import com.aldania.app.android.activity.my.FeedBackActivity
import com.aldania.app.android.activity.my.LoginActivity
import com.aldania.app.android.activity.my.MessageCenterActivity
import com.aldania.app.android.activity.my.ModifyNameActivity
import com.aldania.app.android.activity.my.ModifyPhoneActivity
import com.aldania.app.android.activity.my.MyProfileActivity
import com.aldania.app.android.activity.my.RealNameActivity
import com.aldania.app.android.activity.my.SettingActivity
import com.aldania.app.android.entity.UserInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Steps of the account and address tests. */
object AccountSteps {
    /** Activities built by a test; destroyed afterwards so none stays subscribed to EventBus. */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Registered before setup, so an activity whose creation or resume throws is still closed by
     * closeOpened.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** The activity [from] starts next (waiting for it), built as Android would; null if it starts none or another. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T? {
        // Returns null when idleUntil reports that no activity was started.
        if (!idleUntil { shadowOf(from).peekNextStartedActivity() != null }) return null
        // Reading nextStartedActivity removes the intent from the queue, unlike the peek above, so
        // a second next call sees the following start.
        val intent = shadowOf(from).nextStartedActivity
        // The started intent is passed on, so the new activity sees the caller's extras; a
        // different class also yields null, with its intent already consumed.
        return if (intent.component?.className == type.name) open(type, intent) else null
    }

    /** The user comes back to this screen: it pauses and resumes. */
    fun Activity.comeBack() { opened.first { it.get() === this }.pause().resume() }

    fun closeOpened() {
        // Closes the newest first, each in runCatching, so one that fails to pause or is already
        // destroyed does not stop the rest.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Cleared so later calls and the next test start from an empty list.
        opened.clear()
    }

    /** [child] finished with a result: hands it to [caller], which started it with [intent]. */
    fun returnResult(caller: Activity, intent: Intent, child: Activity) =
        shadowOf(caller).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /**
     * Sets the text directly; no key events are sent.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Picks the first shown view with the id, so a hidden view reusing the id is skipped; throws
     * if none is shown.
     */
    fun Activity.click(id: Int) = root().allViews().first { it.id == id && it.isShown }.performClick()

    /**
     * Throws NullPointerException when no view shows the text.
     */
    fun Activity.clickText(text: String) = textView(text)!!.performClick()

    /** The list row (RecyclerView item) that shows [text]. */
    fun rowOf(activity: Activity, text: String): View = generateSequence(activity.textView(text) as View?) { it.parent as? View }
        .first { it.parent is androidx.recyclerview.widget.RecyclerView }

    /**
     * Grants on the Robolectric application, so the app's permission checks find them granted.
     */
    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /**
     * Text of the most recent toast, or null if none was shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The gallery answers the album screen the app opened with a picked photo. */
    fun pickPhoto(from: Activity, name: String) {
        // Each poll consumes a started intent; fails the test unless one targets AlbumActivity.
        assertTrue(idleUntil { shadowOf(from).nextStartedActivity?.component?.className == AlbumActivity::class.java.name })
        // The file holds a fixed byte prefix followed by the name, so each picked photo has
        // distinct content.
        val file = File(from.cacheDir, name).apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + name.toByteArray()) }
        // Hands the file to the callback stored in AlbumActivity.sResult, without building the
        // album screen.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = file.path }))
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        /**
         * Reads TestServer.server once before any test in the class.
         */
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    private val server get() = TestServer.server

    /**
     * Stores a blank UserInfo before each test, so no login carries over from an earlier one.
     */
    @Before fun loggedOut() = UserManager.save(UserInfo())

    @After fun close() = closeOpened()

    /** WeChat answers the app's auth request with [code], as the WeChat app delivers it to WXEntryActivity. */
    private fun weChatAnswers(code: String) {
        val app = RuntimeEnvironment.getApplication()
        // errCode 0 reports success, and code is what later shows up in the user's openId.
        val resp = SendAuth.Resp().apply { errCode = 0; this.code = code; state = "app_wx_login" }
        // Reports the WeChat package name, so the SDK sends the message as coming from WeChat.
        val weChat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // The intent that send started is opened as WXEntryActivity, the app's receiver of WeChat
        // answers.
        open(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    private fun LoginActivity.requestCode(phone: String): String {
        type(R.id.phoneEt, phone)
        click(R.id.sendOtpBtn)
        // Waits until the server has issued a code for the phone; the agreement must already be
        // accepted, or the send tap shows a dialog instead.
        assertTrue(idleUntil { server.lastSmsCode(phone) != null })
        return server.lastSmsCode(phone)
    }

    @Test
    fun smsLoginAsksForTheAgreementThenLogsIn() {
        val login = open(LoginActivity::class.java)
        login.type(R.id.phoneEt, "13911110001")
        login.click(R.id.sendOtpBtn)
        // With the agreement not yet accepted, the send tap brings up a dialog with an agree
        // button.
        assertTrue(idleUntil { login.textView("同意") != null })
        // No code has been sent yet for this phone.
        assertEquals(null, server.lastSmsCode("13911110001"))
        login.clickText("同意")
        login.type(R.id.smsCodeEt, login.requestCode("13911110001"))
        login.click(R.id.loginBtn)
        assertTrue(next(login, MainActivity::class.java) != null)
        assertTrue(UserManager.isLogin())
        // The default nickname ends in the phone's last four digits, 0001.
        assertEquals("用户0001", UserManager.userInfo().nickname)
    }

    @Test
    fun expiredOrWrongCodeTellsSo() {
        val login = open(LoginActivity::class.java)
        // Ticking the box directly skips the agreement dialog.
        login.findViewById<android.widget.CheckBox>(R.id.agreementCheckBox).isChecked = true
        login.type(R.id.phoneEt, "13911110002")
        login.type(R.id.smsCodeEt, "123456")
        // The code was never requested, so the server answers with the expired message.
        login.click(R.id.loginBtn)
        assertTrue(idleUntil { login.textView("验证码已失效，请重新获取") != null })
        login.clickText("重新获取")
        assertTrue(idleUntil { server.lastSmsCode("13911110002") != null })
        // Picks a code that is sure to differ from the issued one.
        val wrong = if (server.lastSmsCode("13911110002") == "000000") "111111" else "000000"
        login.type(R.id.smsCodeEt, wrong)
        login.click(R.id.loginBtn)
        assertTrue(idleUntil { login.textView("验证码错误，请重新填写") != null })
        login.clickText("确认")
        // Confirming the dialog clears the code field.
        assertEquals("", login.findViewById<EditText>(R.id.smsCodeEt).text.toString())
        assertTrue(!UserManager.isLogin())
    }

    @Test
    fun weChatAnswerLogsInAndBindsTheAccount() {
        val login = open(LoginActivity::class.java)
        login.findViewById<android.widget.CheckBox>(R.id.agreementCheckBox).isChecked = true
        login.click(R.id.wechatLoginBtn)
        // Robolectric has no WeChat installed, so the tap only shows a toast; the answer is then
        // delivered directly.
        assertEquals("未安装微信", toast())
        weChatAnswers("wxcode-a")
        assertTrue(next(login, MainActivity::class.java) != null)
        // The openId is the code with a wx_ prefix.
        assertEquals("wx_wxcode-a", UserManager.userInfo().openId)
        // Closes the first login's screens before logging in with a different account.
        closeOpened()

        loginAs("13911110003")
        val profile = open(MyProfileActivity::class.java)
        assertTrue(idleUntil { profile.textView("未绑定") != null })
        // This code already belongs to the first account, so binding is refused.
        weChatAnswers("wxcode-a")
        assertTrue(idleUntil { toast() == "该微信已绑定其他账号" })
        // A fresh code binds, and the profile flips to bound.
        weChatAnswers("wxcode-b")
        assertTrue(idleUntil { profile.textView("已绑定") != null })
    }

    @Test
    fun profileChangesAvatarNicknamePhoneAndRealName() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        loginAs("13911110004")
        val profile = open(MyProfileActivity::class.java)
        profile.click(R.id.avatarView)
        pickPhoto(profile, "face.png")
        // Once the upload is done, the avatar path ends with the picked file's name.
        assertTrue(idleUntil { UserManager.userInfo().avatar?.endsWith("face.png") == true })

        profile.click(R.id.nickNameView)
        val name = next(profile, ModifyNameActivity::class.java)!!
        name.type(R.id.editText, "小鲜")
        name.click(R.id.okBtn)
        assertTrue(idleUntil { name.isFinishing })

        profile.click(R.id.phoneView)
        val phone = next(profile, ModifyPhoneActivity::class.java)!!
        phone.type(R.id.phoneEt, "13911110014")
        phone.click(R.id.sendOtpBtn)
        assertTrue(idleUntil { server.lastSmsCode("13911110014") != null })
        // Uses the code the server issued for the new phone.
        phone.type(R.id.codeText, server.lastSmsCode("13911110014"))
        phone.click(R.id.okBtn)
        assertTrue(idleUntil { phone.isFinishing })

        profile.click(R.id.realNameView)
        val real = next(profile, RealNameActivity::class.java)!!
        real.type(R.id.nameEt, "张三")
        real.type(R.id.codeEt, "33010219900101123X")
        real.click(R.id.okBtn)
        // Submitting without ID photos is refused with a toast.
        assertEquals("请上传身份证正面照", toast())
        real.click(R.id.topImage)
        pickPhoto(real, "front.png")
        real.click(R.id.bottomImage)
        pickPhoto(real, "back.png")
        real.click(R.id.okBtn)
        assertTrue(idleUntil { real.isFinishing })

        // Pausing and resuming the profile lets it show the details changed on the child screens.
        profile.comeBack()
        assertTrue(idleUntil { profile.textView("已实名") != null && profile.textView("小鲜") != null })
        // The phone number shows with its middle four digits masked.
        assertEquals("139****0014", profile.findViewById<android.widget.TextView>(R.id.phoneTxt).text.toString())
    }

    @Test
    fun settingsShowAgreementsTakeFeedbackLogOutAndDeleteTheAccount() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        loginAs("13911110005")
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.userAgView)
        // The user agreement opens in BrowserActivity and is found by its title text.
        assertTrue(next(settings, BrowserActivity::class.java)!!.textView("用户协议") != null)

        settings.click(R.id.feedbackView)
        val feedback = next(settings, FeedBackActivity::class.java)!!
        // Submit stays disabled until feedback text is typed.
        assertFalse(feedback.findViewById<View>(R.id.okBtn).isEnabled)
        feedback.type(R.id.editText, "希望多上些海鲜")
        assertTrue(feedback.findViewById<View>(R.id.okBtn).isEnabled)
        idleUntil(300)
        feedback.click(R.id.addImageBtn)
        pickPhoto(feedback, "fish.png")
        // The photo's upload fails once: nothing is sent; the next tap sends it.
        val dropped = dropNextRequest { it.url().encodedPath().endsWith("oss/update") }
        feedback.click(R.id.okBtn)
        assertTrue(idleUntil { dropped() })
        idleUntil(500)
        assertFalse(feedback.isFinishing)
        feedback.click(R.id.okBtn)
        assertTrue(idleUntil { feedback.isFinishing })
        assertEquals("提交成功", toast())

        settings.click(R.id.logoutBtn)
        assertTrue(idleUntil { settings.textView("确定") != null })
        settings.clickText("确定")
        assertTrue(!UserManager.isLogin())
        assertTrue(next(settings, MainActivity::class.java) != null)

        loginAs("13911110005")
        val uid = UserManager.userInfo().uid
        val again = open(SettingActivity::class.java)
        // Account deletion goes through its own confirm dialog.
        again.click(R.id.accountLogoutView)
        assertTrue(idleUntil { again.textView("确认") != null })
        again.clickText("确认")
        assertTrue(idleUntil { !UserManager.isLogin() })
        loginAs("13911110005")
        // A new uid for the same phone shows the old account was really deleted.
        assertNotEquals(uid, UserManager.userInfo().uid)

        val about = open(AboutActivity::class.java)
        assertTrue(about.textView("V1.6.3") != null)
        about.click(R.id.copyPhoneBtn)
        val clip = about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the customer phone string resource on the clipboard.
        assertEquals(about.getString(R.string.customer_phone), clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun messageCenterCountsUnreadAndMarksRead() {
        loginAs("13911110006")
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.messageView)
        val center = next(settings, MessageCenterActivity::class.java)!!
        assertTrue(idleUntil { center.textView("欢迎加入") != null && center.textView("系统升级通知") != null })
        // The unread counts of the two categories, one and two.
        assertTrue(center.textView("1") != null && center.textView("2") != null)
        rowOf(center, "通知消息").performClick()
        // A category row opens another MessageCenterActivity that lists that category's messages.
        val list = next(center, MessageCenterActivity::class.java)!!
        assertTrue(idleUntil { list.textView("欢迎加入") != null })
        rowOf(list, "欢迎加入").performClick()
        // Opening the message shows its full text and marks it read.
        assertTrue(idleUntil { list.textView("新人专享优惠券已放入您的账户，快去看看吧") != null })
        idleUntil(500)
        center.comeBack()
        // After resuming, the category that had one unread message shows none, while the other
        // still shows 2.
        assertTrue(idleUntil { center.textView("2") != null && center.textView("1") == null })
    }
}
