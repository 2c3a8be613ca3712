/*
 * Sets up process-wide services when the app starts: it stores the Application for static access,
 * gives every SmartRefreshLayout a default header, and builds one OkHttp client that OkGo and the
 * websocket helper share. Each request through that client passes an interceptor that may redirect
 * it to the app.server host and that adds an Authorization header while a user is logged in. Album
 * set-up, with Glide loading its images, runs from onCreate only when
 * UserManager.isPopuAgreement() is true; otherwise onCreate skips it.
 */
package com.aldania.app.android

import android.app.Application
import android.widget.ImageView
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.util.GlobalActivityStack
import com.bumptech.glide.Glide
import com.dhh.websocket.RxWebSocketUtil
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import okhttp3.OkHttpClient

open class App : Application() {
    companion object {
        /**
         * Java callers read this as App.app(); only onCreate assigns it, and because it is
         * lateinit, a read before onCreate throws.
         */
        @get:JvmName("app")
        lateinit var context: App
            private set

        @JvmStatic
        fun getContext() = context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        // Every SmartRefreshLayout without a header of its own gets this one, so pull-to-refresh reaches onRefresh.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        // app.server (host:port), when set, points every request at that server instead of the hosts in the URLs.
        val server = System.getProperty("app.server")?.split(":")
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            // The value needs a port after the colon: devbox:8080 sends the request over http to
            // host devbox, port 8080, keeping the path and query.
            if (server != null) builder.url(chain.request().url().newBuilder().scheme("http").host(server[0]).port(server[1].toInt()).build())
            // Checked on each request, so a login or logout takes effect on the next call; the !!
            // throws if isLogin() is true while the token is null.
            if (UserManager.isLogin()) builder.header("Authorization", UserManager.userToken()!!)
            chain.proceed(builder.build())
        }.build()
        // OkGo and RxWebSocketUtil get the same client, so both go through the same interceptor.
        OkGo.getInstance().init(this).setOkHttpClient(client)
        RxWebSocketUtil.getInstance().setClient(client)
        Toaster.init(this)
        registerActivityLifecycleCallbacks(GlobalActivityStack)
        if (UserManager.isPopuAgreement()) initThirdSdk()
    }

    /** Third-party set-up that waits for the privacy agreement. */
    fun initThirdSdk() {
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(object : AlbumLoader {
            // Album files are loaded by their path through the same Glide call used for URLs.
            override fun load(imageView: ImageView, albumFile: AlbumFile) = load(imageView, albumFile.path)
            override fun load(imageView: ImageView, url: String) {
                Glide.with(imageView).load(url).into(imageView)
            }
        }).build())
    }
}
