/*
 * Holds one message-center row: an icon resource, title, latest content, time and unread count.
 */
package com.aldania.app.android.entity

data class MessageCenterInfo (
        val icon :Int,
        val title : String,
        var content : String?,
        var time : String?,
        var unread : Int,//未读数量
)
