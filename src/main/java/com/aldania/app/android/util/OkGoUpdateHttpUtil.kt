/*
 * Implements the update library's download hook with an OkGo GET tagged with this object.
 * convertResponse writes the body into the given file, creating parent directories, and the file
 * or a message goes to the library's action.
 */
package com.aldania.app.android.util

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.vector.update_app.Action
import com.vector.update_app.HttpManager
import java.io.File

/**
 * Downloads the new APK for the update dialog through OkGo.
 */
class OkGoUpdateHttpUtil : HttpManager {
    override fun download(url: String, file: File, success: Action<File>, error: Action<String>) {
        OkGo.get<File>(url).tag(this).execute(object : AbsCallback<File>() {
            override fun convertResponse(response: okhttp3.Response): File {
                file.parentFile?.mkdirs()
                response.body()!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                return file
            }

            override fun onSuccess(response: Response<File>) = success.onAction(response.body())

            // Uses a fixed fallback message when the response carries no exception message.
            override fun onError(response: Response<File>) = error.onAction(response.exception?.message ?: "下载失败")
        })
    }
}
