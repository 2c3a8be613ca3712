/*
 * A message; MessageCenterActivity treats readFlag 1 as read.
 */
package com.aldania.app.android.entity

class MessageInfo {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var notifyTime: String? = null
    var readFlag: Int = 0
}
