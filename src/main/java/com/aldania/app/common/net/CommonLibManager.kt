/*
 * Runs a process-wide singleton that passes HTTP requests to an injected listener and runs a
 * text-frame chat socket protocol. Outgoing requests become TgTask objects registered in TgData
 * and sent as "code#json" frames on a private work thread, with a timeout runnable armed per task.
 * Incoming frames are also handed to that work thread and routed by their leading code: pushed
 * messages go to conversation listeners, offline notices reset the connection and restart chat
 * init, and other replies complete the matching task. Task callbacks and listener notifications
 * run on the main thread. Call init() to connect, and call onDestroy() to tear down.
 */
package com.aldania.app.common.net

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import com.dhh.websocket.RxWebSocket
import com.dhh.websocket.RxWebSocketUtil
import com.dhh.websocket.WebSocketSubscriber
import com.google.gson.reflect.TypeToken
import com.aldania.app.common.Constants
import com.aldania.app.common.entity.CommonResponse
import com.aldania.app.common.entity.ConnectSocketDto
import com.aldania.app.common.entity.SocketInfo
import com.aldania.app.common.entity.UiMessage
import com.aldania.app.common.util.Convert
import okhttp3.WebSocket
import java.io.File
import java.lang.reflect.Type
import java.util.Locale

// Delegates requests to the injected request listener and manages the chat socket
class CommonLibManager : OkGoRequestListener {

    /**
     * Lazily built singleton using a double-checked lock on the class; the custom JVM name keeps
     * the property getter from clashing with getInstance().
     */
    companion object {
        private var instance: CommonLibManager? = null
            @JvmName("instanceGet") get() {
                if (field == null) {
                    synchronized(CommonLibManager::class) {
                        if (field == null) field = CommonLibManager()
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance(): CommonLibManager {
            // Safe to force-unwrap because the getter above creates the instance whenever the
            // field is still null.
            return instance!!
        }
    }

    private val tag = "VSocketManager"

    // Injector varaibles
    private var okGoRequestListener: OkGoRequestListener? = null

    /**
     * Holds the assignment from the last successful chat init reply. A non-empty value makes
     * init() skip connecting, and it is cleared on socket close, on an offline notice and in
     * onDestroy().
     */
    var connectSocketDto: ConnectSocketDto? = null // Server information
        private set
    /**
     * Extra getter under a distinct JVM name so Java callers can read the value despite the
     * private setter.
     */
    @JvmName("connectSocketDtoOf") fun getConnectSocketDto() = connectSocketDto

    /**
     * Fallback used while no request listener has been injected; its type 1 falls to the app_user
     * branch of getUserType().
     */
    private val emptyUserHolder : UserHolder = object :UserHolder{
        override fun getUserType(): Int {
            return 1
        }

        override fun nickName(): String {
            return ""
        }

        override fun userAvatar(): String {
            return ""
        }

        override fun userId(): String {
            return ""
        }

    }



    /**
     * Asks the injected listener first, so the result changes once injectRequestListener() is
     * called.
     */
    override fun getUserHolder(): UserHolder {
        return okGoRequestListener?.getUserHolder() ?: emptyUserHolder
    }

    private var userType: String? = null
    /**
     * Computes the type once and caches it, so later changes to the holder's type are not picked
     * up. For example, holder type 4 yields dealer_user, and anything other than 2, 3 or 4 yields
     * app_user.
     */
    fun getUserType(): String? {
        if (userType.isNullOrEmpty()) {
            val holderType = getUserHolder().getUserType()

            this.userType = when (holderType) {
                2 -> Constants.UserType.picker_user
                3 -> Constants.UserType.deliver_user
                4 -> Constants.UserType.dealer_user
                else -> Constants.UserType.app_user
            }
        }
        return userType

    }

    /**
     * Joins the cached user type and the holder's id with an underscore. For example, type 3 and
     * id "42" give the deliver_user constant followed by "_42"; with no listener injected the id
     * part is empty.
     */
    fun getUserId(): String {
        return String.format(
            Locale.getDefault(),
            "%s_%s",
            getUserType(),
            getUserHolder().userId()
        )

    }

    /**
     * Every OkGoRequestListener override below forwards to this listener, so it must be set before
     * requests are made.
     */
    fun injectRequestListener(listener: OkGoRequestListener) {
        okGoRequestListener = listener
    }


    /**
     * With no injected listener the request is silently dropped and neither the success nor the
     * error callback runs; the same holds for the other forwarding overrides below.
     */
    override fun <T> onGet(
        tag: Any,
        url: String,
        httpParams: Map<String, String>,
        type: Type?,
        success: Function1<CommonResponse<T>, Unit>,
        error: Function1<String, Unit>
    ) {
        okGoRequestListener?.onGet(tag, url, httpParams, type, success, error)
    }

    override fun <T> onPost(
        tag: Any,
        url: String,
        httpParams: Map<String, Any?>,
        type: Type?,
        success: Function1<CommonResponse<T>, Unit>,
        error: Function1<String, Unit>
    ) {
        okGoRequestListener?.onPost(tag, url, httpParams, type, success, error)
    }

    override fun uploadFile(
        tag: Any,
        file: File,
        success: Function1<CommonResponse<String>, Unit>,
        error: Function1<String, Unit>
    ) {
        okGoRequestListener?.uploadFile(tag, file, success, error)
    }

    override fun cancleTag(tag: Any) {
        okGoRequestListener?.cancleTag(tag)
    }

    /**
     * Lets the injected listener add shared fields to the map in place; innerSendMessage relies on
     * this before serializing socket params.
     */
    override fun wrapperParams(httpParams: MutableMap<String, Any?>) {
        okGoRequestListener?.wrapperParams(httpParams)
    }

    override fun showWarn(msg: String) {
        okGoRequestListener?.showWarn(msg)
    }

    private var socketSubscriber: WebSocketSubscriber? = null
    /**
     * The same URL is used both to subscribe in init() and to address outgoing frames in
     * innerSendMessage.
     */
    private val socketUrl = "ws://203.0.113.10:8088/websocket"

    init {
        RxWebSocketUtil.getInstance().setShowLog(true, tag);
    }

    private val tgData = TgData()

    /**
     * Duplicates are skipped on add. Notification iterates this list directly, and the
     * notifications are posted to the main thread.
     */
    private val listeners: ArrayList<OnConversationListener> = ArrayList()
    fun addOnConversationChangedListener(listener: OnConversationListener) {
        if (!listeners.contains(listener)) listeners.add(
            listener
        )
    }

    fun removeOnConversationChangedListener(listener: OnConversationListener) {
        listeners.remove(listener)
    }

    private fun notifyListener(block: (OnConversationListener) -> Unit) {
        for (l in listeners) {
            block(l)
        }
    }


    /**
     * The thread is used to parse received socket.
     * The thread is used to send socket to server.
     */
    private val mWorkHandlerThread = HandlerThread("tg_work_handlerThread")

    /**
     * The handler is global
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The handler is used in parsing received socket.
     */
    private lateinit var workHandler: Handler

    /**
     * Pending timeout runnables, keyed by request id
     */
    private val timeoutTasks = HashMap<Int, Runnable>()

    /**
     * Init blocks run in declaration order, so the thread field above already exists. It must be
     * started before its looper is read, or no looper is available for the handler.
     */
    init {
        mWorkHandlerThread.start()
        workHandler = object : Handler(mWorkHandlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Messages without an object are ignored; the handler accepts tasks to send or raw
                // frames to parse.
                val obj = msg.obj ?: return
                if (obj is TgTask<*>) {
                    val task = obj
                    // For photo messages the upload finishes asynchronously, but the timeout below
                    // is armed right away, so it also covers the upload time.
                    sendMessage(task.request)
                    if (!task.nonTimeout) {
                        val timeoutTask = checkTimeOutTask(task)
                        // The runnable is stored by request id so a reply can cancel it in
                        // parseReceiveJson; a resend of the same task replaces the entry.
                        timeoutTasks[task.rtId] = timeoutTask
                        workHandler.postDelayed(timeoutTask, task.timeOutDuration)
                    }
                } else if (obj is String) {
                    parseReceiveJson(obj)
                }
            }
        }


    }

    /**
     * Start connect Socket
     */
    fun init() {
        // An existing, non-empty assignment means chat is already set up: listeners are told again
        // and no new socket is opened.
        if (connectSocketDto!=null&&!connectSocketDto!!.isEmpty) {
            notifyListener { listener ->
                listener.onConnectSocketChange(
                    connectSocketDto,
                    null
                )
            }
            return
        }
        val observable = RxWebSocket.get(socketUrl)
        socketSubscriber = object : WebSocketSubscriber() {
            override fun onMessage(text: String) {
                Log.e(tag, "recive Text:$text")
                val message = Message.obtain()
                message.obj = text
                // Frames are parsed on the work thread, the same thread that arms and fires
                // timeouts, so reply handling and timeouts for a task do not interleave.
                workHandler.sendMessage(message)
            }

            override fun onOpen(webSocket: WebSocket) {
                super.onOpen(webSocket)
                Log.e(tag, "WebSocket opened")
                // Chat init is requested each time the socket opens, so every reconnect asks for a
                // fresh assignment.
                startInitChat()
            }

            override fun onClose() {
                super.onClose()
                Log.e(tag, "WebSocket closed")
                connectSocketDto = null
            }
        }

        observable.subscribe(socketSubscriber!!)
    }

    /**
     * Private methods IsType = 10000 is used to init chat
     */
    private fun startInitChat() {
        // Both callbacks are empty; the real handling of the init reply is the code-30000 branch
        // of parseReceiveJson, which stores the assignment and schedules retries.
        addTask(
            SocketInfo(
                10000,
                LinkedHashMap(),
                30000
            ), object : JsonCallback<CommonResponse<ConnectSocketDto>>() {
                override fun onSuccess(info: CommonResponse<ConnectSocketDto>) {

                }

                override fun onError(code: Int, errorMsg: String?) {

                }
            })

    }

    /**
     * Private methods IsType = 10002 is used to end chat
     */
    private fun endChat() {
        addTask(
            SocketInfo(
                10002,
                LinkedHashMap(),
                30000
            ), object : JsonCallback<CommonResponse<ConnectSocketDto>>() {
                override fun onError(code: Int, errorMsg: String?) {

                }

                override fun onSuccess(info: CommonResponse<ConnectSocketDto>) {

                }
            })
    }

    /**
     * Add a send task
     *
     * @param request     Send request information
     * @param resultBlock Result callback
     * @param <T>         Generic
     * @return Task information
     */


    fun <T : Any> addTask(
        request: SocketInfo,
        resultBlock: JsonCallback<T>
    ): TgTask<T> {
        // Uses the default timeout of 30000 ms with timeouts enabled.
        return addTask(request, false, 30000, resultBlock)
    }

    /**
     * Add task
     *
     * @param requestInfo Send request information
     * @param nonTimeoutP Is the task requires not timeout
     * @param timeOutP    The timeout time of task
     * @param resultBlockP Result callback
     * @param <T>          Generic
     * @return Task information
     */


    private fun <T : Any> addTask(
        requestInfo: SocketInfo,
        nonTimeoutP: Boolean,
        timeOutP: Long,
        resultBlockP: JsonCallback<T>
    ): TgTask<T> {
        val task = TgTask<T>()
        task.request = requestInfo
        // The request id keys both the task pool entry and the timeout runnable, so the reply and
        // timeout paths can each remove both.
        task.rtId = tgData.getNextRequestId()
        task.resultBlock = resultBlockP
        task.nonTimeout = nonTimeoutP
        task.timeOutDuration = timeOutP
        tgData.addTgTask(task)
        val message = Message.obtain()
        // The message what carries the request code; removeMessages(30000) in the retry path
        // relies on this to drop only earlier queued retries.
        message.what = requestInfo.code
        message.obj = task
        workHandler.sendMessage(message)
        return task
    }

    /**
     * Parse the JSON sent by the server, find the task of the corresponding code, remove the task from the task pool, and call the call-back.
     * Push messages are forwarded to the listeners.
     *
     * @param content JSON sent by the server
     */
    private fun parseReceiveJson(content: String) {
        try {
            // The text before the first '#' is the numeric code, and the next segment is the JSON.
            // For example, "30000#{...}" gives code 30000. Input with no '#' is ignored, and a
            // non-numeric code throws and is caught by the outer catch.
            val list = content.split("#")
            if (list.size < 2) return
            val json = list[1]

            val code = list[0].toInt()
            // 20000: pushed chat message
            if (code == 20000) {
                try {
                    // Pushed messages have no matching task, so they are only forwarded to
                    // listeners, and parse failures are swallowed.
                    val message =
                        Convert.fromJson<CommonResponse<UiMessage>>(json,object :TypeToken<CommonResponse<UiMessage>>(){}.type)?.data
                    if (message != null) {
                        mainHandler.post {
                            notifyListener { listener ->
                                listener.onNewMessage(
                                    message
                                )
                            }
                        }
                    }
                } catch (_: Exception) {

                }
                return
            }
            // Parsed loosely here only to read msg, code and isOk(); the typed parse is left to
            // the task's callback.
            val response = Convert.fromJson<CommonResponse<Any>>(json,object :TypeToken<CommonResponse<Any>>(){}.type)!!

            // 30001: customer service went offline
            if (code == 30001) {
                // The assignment is cleared and listeners get a null assignment with the server's
                // message, or a fallback text when that is empty. The same text is shown through
                // showWarn.
                mainHandler.post {
                    connectSocketDto = null
                    val msg = response.msg
                    val tip = if(!msg.isNullOrEmpty())msg else "客服已下线，请等待客服连接"

                    mainHandler.post {
                        notifyListener { listener ->
                            listener.onConnectSocketChange(
                                connectSocketDto ,tip
                            )
                        }
                    }

                    showWarn(tip)
                }

                // Runs on the work thread right away, without waiting for the posted reset, to ask
                // for a new assignment.
                startInitChat()
                return
            }

            // Replies with no pending task for their code are dropped. Otherwise the task and its
            // timeout are removed before any callback, so a late timeout cannot also report.
            val task = tgData.getTgTaskByCode(code) ?: return

            val rtId = task.rtId

            tgData.removeTgTask(rtId)
            val runnable = timeoutTasks.remove(rtId)

            if (runnable != null) {
                workHandler.removeCallbacks(runnable)
            }

            // 30000: reply to the chat init request
            if (code == 30000) {
                 try{
                    // Uses the task's own converter so the data is typed as ConnectSocketDto; an
                    // empty assignment is treated the same as none.
                    val result = task.resultBlock.convertResponse(json)

                    connectSocketDto = (result as? CommonResponse<*>)?.data as ConnectSocketDto?

                    if(connectSocketDto!=null&&connectSocketDto!!.isEmpty)
                        connectSocketDto = null

                    if(connectSocketDto!=null){
                        mainHandler.post {
                            notifyListener { listener ->
                                listener.onConnectSocketChange(
                                    connectSocketDto ,null
                                )
                            }
                        }
                    }

                }catch (e:Exception){
                     e.printStackTrace()

                }

                 // No server assigned yet: resend the task after a delay
                 if(connectSocketDto==null)
                 {
                     // Keeps at most one retry queued. The task goes back into the pool and its
                     // original init request is sent again after 2000 ms, with a new timeout armed
                     // when the handler sends it.
                     workHandler.removeMessages(30000)
                     tgData.addTgTask(task)
                     val message = Message.obtain()
                     message.what = 30000
                     message.obj = task
                     workHandler.sendMessageDelayed(message, 2000)
                 }


             }

            // Runs for every matched task, including the init reply, after connectSocketDto has
            // been updated. A failed response reports its code with a fixed "Error" text.
            mainHandler.post {
                if (response.isOk()) {
                    task.resultBlock.onSuccessBack(json)
                } else {
                    task.resultBlock.onError(
                        response.code,
                        "Error"
                    )
                }
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun sendMessage( info: SocketInfo) {

        // A photo message carries a local file path in content; it is uploaded first and the path
        // is replaced with the upload result before sending.
        val msgType = info.params["msgType"]?.toString()

        if (msgType == Constants.MessageType.MessageType_Photo.value.toString()) {
            val content = info.params["content"]?.toString()

            if (!content.isNullOrEmpty()) {
                uploadFile(
                    tag=this,
                    file= File(info.params["content"].toString()),

                    success= { result ->
                        if (!result.data.isNullOrEmpty()) {
                            info.params["content"] = result.data
                            innerSendMessage( info)
                        } else {
                            // An upload result with no data is turned into a fake code-500 reply
                            // on the request's return code and passed through parseReceiveJson.
                            // This way the waiting task gets its error callback and its timeout is
                            // cancelled, just as if the server had replied.
                            val response = CommonResponse<Any>()
                            response.code = 500
                            response.msg = "上传文件失败"
                            val json = String.format(
                                "%d#%s",
                                info.returnCode,
                                Convert.toJson(response)
                            )
                            parseReceiveJson(json)
                        }
                    },
                    error={
                        val response = CommonResponse<Any>()
                        response.code = 500
                        response.msg = "上传文件失败"
                        val json = String.format(
                            "%d#%s",
                            info.returnCode,
                            Convert.toJson(response)
                        )
                        parseReceiveJson(json)
                    }
                )

                return
            }
        }

        innerSendMessage(info)
    }

    private fun innerSendMessage( info: SocketInfo) {
        // Shared params are added before serialization, so they become part of the JSON sent.
        wrapperParams(info.params)

        // Builds the wire frame "code#json", the same layout that parseReceiveJson splits on.
        val text = String.format(
            Locale.getDefault(),
            "%d#%s",
            info.code,
            Convert.toJson(info.params)
        )

        Log.e(tag, "send Text :$text")
        RxWebSocket.send(socketUrl, text)
    }

    /**
     * Timeout task
     *
     * @param task Timeout task
     * @return a Runnable
     */
    private fun checkTimeOutTask(task: TgTask<*>): Runnable {

        // Runs on the work thread when the delay expires and removes the task, so a later reply
        // finds nothing to complete. The error is delivered on the main thread with the timeout
        // code.
        return Runnable {
            tgData.removeTgTask(task.rtId)
            val runnable = timeoutTasks.remove(task.rtId)
            if (runnable != null) workHandler.removeCallbacks(runnable)
            mainHandler.post {
                task.resultBlock.onError(
                    Constants.ErrorCode.timeOut,
                    "time out"
                )
            }

        }
    }

    /**
     * End Socket
     */
    fun onDestroy() {
        // Drops pending main-thread callbacks, so queued task results and listener notifications
        // are lost, then closes the socket subscription and forgets the assignment.
        mainHandler.removeCallbacksAndMessages(null)
        socketSubscriber?.dispose()
        connectSocketDto = null
    }


}
