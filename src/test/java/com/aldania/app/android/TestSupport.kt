package com.aldania.app.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.UserInfo
import com.aldania.app.android.manager.UserManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.io.IOException
import java.time.Duration

/** Starts the backend stand-in once per JVM and points the app at it (read at App start). */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("app.server", "127.0.0.1:${it.port()}") }
    }
}

/** Runs the paused main looper until [done] holds (network callbacks arrive from other threads). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

fun View.allViews(): Sequence<View> = sequence {
    yield(this@allViews)
    if (this@allViews is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).allViews())
}

fun Activity.root(): View = window.decorView

fun Activity.textView(text: String): TextView? =
    root().allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text?.toString() == text }

fun Activity.shownTexts(): List<String> =
    root().allViews().filterIsInstance<TextView>().filter { it.isShown }.mapNotNull { it.text?.toString() }.filter { it.isNotBlank() }.toList()

/** Builds the activity that [from] started last, as Android would start it. */
fun <T : Activity> nextActivity(from: Activity, type: Class<T>): T? {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: return null
    if (intent.component?.className != type.name) return null
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Logs in through the server (SMS code from the stand-in's log) and the app's own UserManager. */
fun loginAs(phone: String = "13800000001") {
    val base = "http://" + System.getProperty("app.server")
    val http = OkHttpClient()
    http.newCall(Request.Builder().url("$base/common/sms/sendSms?phonenumber=$phone&smsType=1").build()).execute().close()
    val body = RequestBody.create(MediaType.parse("application/json"),
        """{"phonenumber":"$phone","smsCode":"${TestServer.server.lastSmsCode(phone)}"}""")
    val json = http.newCall(Request.Builder().url("$base/user/app/login").post(body).build()).execute().body()!!.string()
    val user = Gson().fromJson<LzyResponse<UserInfo>>(json, object : TypeToken<LzyResponse<UserInfo>>() {}.type).data!!
    var done = false
    UserManager.loginSuccess(Any(), user) { done = true }
    idleUntil { done }
}

/** The network drops the first request that [matches], as a flaky connection would; the result tells whether it has. */
fun dropNextRequest(matches: (Request) -> Boolean): () -> Boolean {
    var dropped = false
    OkGo.getInstance().setOkHttpClient(OkGo.getInstance().okHttpClient.newBuilder().addInterceptor { chain ->
        if (!dropped && matches(chain.request())) { dropped = true; throw IOException("网络不可用") }
        chain.proceed(chain.request())
    }.build())
    return { dropped }
}
