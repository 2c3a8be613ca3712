// Stand-in for the app-update library's version info: update flag ("Yes"), version, APK URL, notes, forced.
package com.vector.update_app

class UpdateAppBean {
    private var update: String? = null
    var newVersion: String? = null
    var apkFileUrl: String? = null
    var updateLog: String? = null
    var isConstraint = false

    fun setUpdate(update: String?) {
        this.update = update
    }

    fun isUpdate() = "Yes".equals(update, true)
}
