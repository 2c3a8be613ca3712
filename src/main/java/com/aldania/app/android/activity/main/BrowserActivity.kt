/*
 * Fills a WebView from the launch extras: non-empty content wins over the url when both are set,
 * and with neither the page stays blank. start() packs the three extras, any of which may be null.
 */
package com.aldania.app.android.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.view.CommonKt

/**
 * Shows a title with HTML content (agreements), or loads a link (banners).
 */
class BrowserActivity : BaseActivity() {
    private val webView by lazy { findViewById<WebView>(R.id.webView) }

    override fun getLayoutId(): Int = R.layout.activity_browser

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle(intent.getStringExtra("title").orEmpty())
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        val content = intent.getStringExtra("content")
        val url = intent.getStringExtra("url")
        if (!content.isNullOrEmpty()) {
            // With a null base URL, relative links in the content have nothing to resolve against.
            webView.loadDataWithBaseURL(null, CommonKt.getHtmlData(content), "text/html", "utf-8", null)
        } else if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }

    companion object {
        fun start(context: Context, url: String? = null, title: String? = null, content: String? = null) {
            val intent = Intent(context, BrowserActivity::class.java)
                .putExtra("url", url).putExtra("title", title).putExtra("content", content)
            // A non-activity context, such as the application, needs NEW_TASK for startActivity to
            // succeed.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
