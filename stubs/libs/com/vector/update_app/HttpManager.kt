// Stand-in for the app-update library's HTTP hook: the app's implementation downloads the new APK to a file.
package com.vector.update_app

import java.io.File

interface HttpManager {
    fun download(url: String, file: File, success: Action<File>, error: Action<String>)
}
