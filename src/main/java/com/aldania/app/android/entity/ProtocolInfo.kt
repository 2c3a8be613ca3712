/*
 * Mutable title and content; update copies both from another instance, and isEmpty checks content
 * only.
 */
package com.aldania.app.android.entity

class ProtocolInfo {
    var title: String = ""
    var content: String = ""

    fun isEmpty() = content.isNullOrEmpty()

    fun update(info: ProtocolInfo) {
        title = info.title
        content = info.content
    }
}
