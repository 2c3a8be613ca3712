/*
 * Receives socket connection changes, with nullable info and message, and each new UI message.
 */
package com.aldania.app.common.net

import com.aldania.app.common.entity.ConnectSocketDto
import com.aldania.app.common.entity.UiMessage

interface OnConversationListener {
  fun onConnectSocketChange(info: ConnectSocketDto?,msg:String?)
  fun onNewMessage(message: UiMessage)
}
