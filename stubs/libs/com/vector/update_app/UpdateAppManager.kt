// Stand-in for the app-update library (UpdateAppManager), written from the app's calls (checkNewApp2 and
// setTopOffset are not in the published library): the callback fetches the version; a new one opens a dialog with
// the version, the notes and an update button that downloads through the HttpManager and opens the installer.
// A forced update (constraint) has no close button and ignores back and outside taps.
package com.vector.update_app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.io.File

class UpdateAppManager private constructor(private val b: Builder) {
    class Builder {
        internal var activity: Activity? = null
        internal var themeColor = Color.RED
        internal var topOffset = 0
        internal var topPic = 0
        internal var httpManager: HttpManager? = null
        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setThemeColor(color: Int) = apply { themeColor = color }
        /**
         * The URL is ignored in this stub, and the version info comes only from the callback's
         * requestHttp; in the library, this URL is what the HttpManager requests to check for a
         * new version.
         */
        fun setUpdateUrl(url: String) = this
        fun setTopOffset(offset: Int) = apply { topOffset = offset }
        fun setTopPic(resId: Int) = apply { topPic = resId }
        fun setHttpManager(manager: HttpManager) = apply { httpManager = manager }
        fun build() = UpdateAppManager(this)
    }

    fun checkNewApp2(callback: UpdateCallback) {
        callback.onBefore()
        callback.requestHttp({ bean ->
            callback.onAfter()
            if (bean.isUpdate()) showDialog(bean) else callback.noNewApp("没有新版本")
        }, { error ->
            callback.onAfter()
            callback.noNewApp(error)
        })
    }

    private fun showDialog(bean: UpdateAppBean) {
        val activity = b.activity ?: return
        if (activity.isFinishing) return
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pad = b.topOffset.coerceAtLeast(24)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        if (b.topPic != 0) box.addView(ImageView(activity).apply { setImageResource(b.topPic); adjustViewBounds = true })
        val body = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, b.topOffset, pad, pad)
        }
        body.addView(TextView(activity).apply { text = "是否升级到${bean.newVersion}版本？"; textSize = 16f; setTextColor(Color.BLACK) })
        body.addView(TextView(activity).apply { text = bean.updateLog.orEmpty(); setPadding(0, pad / 2, 0, pad / 2) })
        val updateBtn = Button(activity).apply { text = "立即升级"; setTextColor(Color.WHITE); setBackgroundColor(b.themeColor) }
        body.addView(updateBtn)
        box.addView(body)
        if (!bean.isConstraint) box.addView(TextView(activity).apply {
            text = "关闭"
            gravity = Gravity.CENTER
            setPadding(0, pad / 2, 0, pad / 2)
            setOnClickListener { dialog.dismiss() }
        })
        updateBtn.setOnClickListener {
            val url = bean.apkFileUrl
            val http = b.httpManager
            if (url.isNullOrEmpty() || http == null) {
                Toast.makeText(activity, "下载地址为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            updateBtn.isEnabled = false
            // Only a fixed label is shown while downloading in this stub; the library's download
            // callback reports progress, and its dialog displays that progress.
            updateBtn.text = "下载中..."
            http.download(url, File(activity.externalCacheDir ?: activity.cacheDir, "update_${bean.newVersion}.apk"), { file ->
                updateBtn.isEnabled = true
                updateBtn.text = "立即安装"
                if (!bean.isConstraint) dialog.dismiss()
                runCatching {
                    activity.startActivity(Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.onFailure { Toast.makeText(activity, "无法打开安装程序", Toast.LENGTH_SHORT).show() }
            }, { error ->
                updateBtn.isEnabled = true
                updateBtn.text = "立即升级"
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
            })
        }
        dialog.setContentView(box)
        dialog.setCancelable(!bean.isConstraint)
        dialog.setCanceledOnTouchOutside(!bean.isConstraint)
        dialog.show()
    }
}
