/*
 * Chat message model filled by Gson, with derived views over its raw fields. The integer msgType
 * is mapped to a message-type enum on each read. Direction is decided by comparing the sender with
 * the current user id. The card payload of guess messages is parsed from content once and then
 * cached.
 */
package com.aldania.app.common.entity

import com.google.gson.annotations.SerializedName
import com.aldania.app.common.Constants
import com.aldania.app.common.net.CommonLibManager
import com.aldania.app.common.util.Convert

class UiMessage {
    @JvmField
    @SerializedName(value = "id", alternate = ["msgId"])
    var id: Long = 0

    var msgType: Int = 0

    var from: String? = null
    var to: String? = null

    var sessionServiceId: String? = null

    @JvmField
    var date: Long = 0

    var content: String? = null

    var readFlag: Int = 0

    /**
     * Defaults to success, so a message built by Gson shows no upload overlay until setSendState
     * changes it.
     */
    private var sendState: Constants.MessageSendState = Constants.MessageSendState.MessageSendState_Success

    var uploadingProgress: Int = 100

    var defaultMsg: Int? = null

    @JvmField
    var isFocus = false

    var userType :String? = null

    // 消息形式
    val messageType: Constants.MessageType
        get() {
            // Any value other than text, photo or guess maps to MessageType_Unkown.
            return when (msgType) {
                Constants.MessageType.MessageType_Text.value -> Constants.MessageType.MessageType_Text
                Constants.MessageType.MessageType_Photo.value -> Constants.MessageType.MessageType_Photo
                Constants.MessageType.MessageType_Guess.value -> Constants.MessageType.MessageType_Guess
                else -> Constants.MessageType.MessageType_Unkown
            }
        }

    val isOutgoing: Boolean
        get() = from == CommonLibManager.getInstance().getUserHolder().userId()

    val isRead: Boolean
        get() = true

    // Parsed lazily from the JSON content and cached
    var cardContent: MessageCardContent? = null
        get() {
            // A failed parse leaves the field null, so the next read tries again. A successful
            // result stays cached even if content is changed later.
            if (messageType != Constants.MessageType.MessageType_Guess) {
                return null
            }
            val cached = field
            if (cached != null) {
                return cached
            }
            field = runCatching {
                Convert.fromJson(content, MessageCardContent::class.java)
            }.getOrNull()
            return field
        }
        private set

    fun setSendState(state: Constants.MessageSendState) {
        sendState = state
    }

    fun sendState(): Constants.MessageSendState {
        return sendState
    }

    // Accessor forms some Kotlin callers use.
    @JvmName("msgTypeOf") fun getMsgType() = msgType
    /**
     * Like the line above, each JvmName gives the function a JVM name that does not clash with the
     * getter or setter the matching property already generates.
     */
    @JvmName("msgTypeSet") fun setMsgType(type: Int) { msgType = type }
    @JvmName("contentOf") fun getContent() = content
    @JvmName("contentSet") fun setContent(text: String?) { content = text }
    @JvmName("sessionServiceIdOf") fun getSessionServiceId() = sessionServiceId
    @JvmName("sessionServiceIdSet") fun setSessionServiceId(id: String?) { sessionServiceId = id }
    @JvmName("fromSet") fun setFrom(id: String?) { from = id }
    @JvmName("toOf") fun getTo() = to
    @JvmName("toSet") fun setTo(id: String?) { to = id }
    @JvmName("defaultMsgOf") fun getDefaultMsg() = defaultMsg
    @JvmName("defaultMsgSet") fun setDefaultMsg(value: Int?) { defaultMsg = value }
    @JvmName("outgoing") fun isOutgoing() = isOutgoing

    fun isImageType() : Boolean{
        return messageType == Constants.MessageType.MessageType_Photo
    }
}
