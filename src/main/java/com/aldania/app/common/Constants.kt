/*
 * Holds shared constants for the server, chat message codes and send states, and user types, read
 * as static members.
 */
package com.aldania.app.common

object Constants {
    const val BASE_URL = "http://203.0.113.10:8585/"
    /**
     * Resolves at compile time to BASE_URL plus app/chats/history.
     */
    const val messageHistory = BASE_URL + "app/chats/history"

    // message type
    enum class MessageType (val value: Int) {
        MessageType_Unkown(-1),
        MessageType_Text(1),
        MessageType_Photo(2),
        MessageType_Notify(3),
        MessageType_Guess(6);

        @JvmName("valueOfType") fun getValue() = value
    }

    interface UserType{
        companion object{
            //用户端用户类型
            const val app_user = "app_user"
            //系统端用户类型
            const val sys_user = "sys_user"
            //经销商端用户类型
            const val dealer_user = "dealer_user"
            const val picker_user="picker_user"
            const val deliver_user="deliver_user"
        }

    }

    interface ErrorCode{
        companion object {
            /**
             * Plain val, so unlike the const strings it isn't inlined.
             */
            val timeOut=-1
        }
    }

    enum class MessageSendState {
        MessageSendState_Success, // 消息发送成功
        MessageSendState_Pending, // 消息发送中(请稍后)
        MessageSendState_Fail  // 消息发送失败
    }
}
