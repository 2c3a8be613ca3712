/*
 * A chat screen that lists messages, loads older history page by page, and sends text and image
 * messages over a socket task. onCreateView inflates the layout and calls initView, which wires
 * the listeners, loads the first history page and starts the connection. CommonLibManager then
 * calls back into onConnectSocketChange to turn input on or off and into onNewMessage to add
 * incoming messages. Outgoing messages are added as pending, then marked success or failure when
 * the socket callback returns. The scroll listener keeps moveToBottom current, and
 * appendNewMessage reads it to decide whether to follow new messages.
 */
package com.aldania.app.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.common.Constants
import com.aldania.app.common.R
import com.aldania.app.common.adapter.ConversationMessageAdapter
import com.aldania.app.common.entity.CommonResponse
import com.aldania.app.common.entity.ConnectSocketDto
import com.aldania.app.common.entity.SendMessageResult
import com.aldania.app.common.entity.SocketInfo
import com.aldania.app.common.entity.UiMessage
import com.aldania.app.common.net.CommonLibManager
import com.aldania.app.common.net.JsonCallback
import com.aldania.app.common.net.OnConversationListener
import com.aldania.app.common.util.ChatCommonUtils
import com.aldania.app.common.util.Utils
import com.aldania.app.common.view.ConversationInputPanel
import com.aldania.app.common.view.ExLinearLayoutManager
import com.aldania.app.common.view.InputAwareLayout
import com.aldania.app.common.view.KeyboardAwareLinearLayout
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.google.gson.reflect.TypeToken
import kotlin.math.abs
import kotlin.random.Random

class ConversationFragment : Fragment(), ConversationInputPanel.OnConversationInputPanelStateChangeListener,
    KeyboardAwareLinearLayout.OnKeyboardShownListener,
    OnConversationListener {
    
    private lateinit var rootView: View
    /**
     * These getters run a lookup through rootView on every read, so they only work after
     * onCreateView has inflated the layout.
     */
    private val inputPanel: ConversationInputPanel get() = findViewById<ConversationInputPanel>(R.id.inputPanelFrameLayout)
    private val recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.msgRecyclerView)
    private val swipeRefreshLayout: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout)
    private val contentLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.contentLayout)
    private val rootLinearLayout: InputAwareLayout get() = findViewById<InputAwareLayout>(R.id.rootLinearLayout)

    /**
     * Set by loadMoreNewMessages and checked by the scroll listener, so a new-message load is not
     * started again while this flag is set.
     */
    private var loadingNewMessage = false
    /**
     * Gates the scroll-triggered load. appendNewMessage also reads it: while it is true, the next
     * displayable message is dropped and the flag is cleared.
     */
    private var shouldContinueLoadNewMessage = false
    private lateinit var adapter: ConversationMessageAdapter
    /**
     * True when the list was at the bottom the last time scrolling stopped. appendNewMessage only
     * auto-scrolls when this is true or the message is outgoing.
     */
    private var moveToBottom = true
    /**
     * Zero means no unread marker, which turns off the scroll-triggered new-message load.
     */
    private var firstUnreadMessageId: Long = 0

    private fun initView() {
        // Refresh stays off while the views are wired and is turned back on just before the first
        // autoRefresh.
        swipeRefreshLayout.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener { loadMoreOldMessages() }
        rootLinearLayout.addOnKeyboardShownListener(this)
        // Touching the list or content area closes the input panel. Returning false lets the touch
        // still reach scrolling.
        val onTouchListener = View.OnTouchListener { _, _ ->
            inputPanel.closeConversationInputPanel()
            false
        }
        contentLayout.setOnTouchListener(onTouchListener)
        recyclerView.setOnTouchListener(onTouchListener)

        adapter = ConversationMessageAdapter(this)
        layoutManager = ExLinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // A value of false means the list cannot scroll further down, so the user
                        // is at the bottom.
                        val canScrollDown = recyclerView.canScrollVertically(1)
                        if (!canScrollDown) {
                            moveToBottom = true
                            if (firstUnreadMessageId != 0L && !loadingNewMessage && shouldContinueLoadNewMessage) {
                                val lastCompletePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                                // Loads only when one of the last two rows is fully visible. For
                                // example, with 30 items the position must be 28 or 29.
                                if (lastCompletePosition > adapter.itemCount - 3) {
                                    loadMoreNewMessages()
                                }
                            }
                        } else {
                            moveToBottom = false
                        }
                    }
                }
            }
        })
        inputPanel.init(this, rootLinearLayout)
        inputPanel.setOnConversationInputPanelStateChangeListener(this)
        CommonLibManager.getInstance().addOnConversationChangedListener(this)
        swipeRefreshLayout.setEnableRefresh(true)
        // autoRefresh(0) fires the refresh listener set above at once. loadMoreOldMessages then
        // runs with an empty adapter and asks for the first page.
        swipeRefreshLayout.autoRefresh(0)
        // Input stays blocked until a connection info object arrives in onConnectSocketChange.
        inputPanel.disableInput("等待客服连接")
        connectSocket()
    }

    /**
     * A null info disables input again, showing the server message if there is one and the default
     * waiting text otherwise.
     */
    override fun onConnectSocketChange(info: ConnectSocketDto?, msg: String?) {
        if (info != null) {
            inputPanel.enableInput()
        } else {
            inputPanel.disableInput(if (msg.isNullOrEmpty()) "等待客服连接" else msg);
        }
    }

    private fun connectSocket() {
        CommonLibManager.getInstance().init()
    }

    //加载老的聊天记录
    private val MESSAGE_LOAD_AROUND = 20
    /**
     * The id of the first adapter message is the paging cursor. It stays 0 when the list is empty,
     * and 0 marks the initial load.
     */
    private fun loadMoreOldMessages() {
        var fromMessageId: Long = 0
        val firstMessage: UiMessage? = ChatCommonUtils.safeGet(adapter.messages, 0)
        if (firstMessage != null) {
            fromMessageId = firstMessage.id
        }
        CommonLibManager.getInstance().onGet(this,
            Constants.messageHistory, mutableMapOf(
                "fromMessageId" to fromMessageId.toString(),
                "offset" to MESSAGE_LOAD_AROUND.toString(),
                "userId" to CommonLibManager.getInstance().getUserHolder().userId()
            ),
            object : TypeToken<ArrayList<UiMessage>>() {}.type , { msgsInfo:CommonResponse<ArrayList<UiMessage>> ->
                val msgList = msgsInfo.data
                // A page with fewer than MESSAGE_LOAD_AROUND items ends paging. For example, 12
                // results stop further pulls, while 20 keeps refresh available.
                if (msgsInfo.data.isNullOrEmpty() || msgsInfo.data.size < MESSAGE_LOAD_AROUND) {
                    swipeRefreshLayout.finishRefreshWithNoMoreData()
                } else {
                    swipeRefreshLayout.finishRefresh()
                }
                if (msgList != null) {
                    // The page is reversed in place, so the adapter gets it in the opposite order
                    // to the response.
                    msgList.reverse()
                }

                // fromMessageId was captured before the request. The first page replaces the list
                // and scrolls to the end after layout; later pages are put before the existing
                // messages.
                if (fromMessageId == 0L) {
                    adapter.setMessages(msgList)
                    recyclerView.post { layoutManager.scrollToPosition(adapter.itemCount - 1) }
                } else {
                    adapter.addMessagesAtHead(msgList)
                    if (msgList.isNullOrEmpty()) {
                        Toast.makeText(requireContext(), "没有更多消息了", Toast.LENGTH_SHORT).show()
                    }
                }
            }, {
                // A failed request closes the refresh as failed and leaves the list unchanged.
                swipeRefreshLayout.finishRefresh(false)
            })
    }

    private fun loadMoreNewMessages() {
        loadingNewMessage = true
        adapter.showLoadingNewMessageProgressBar()
    }

    override fun onNewMessage(message: UiMessage) {
        appendNewMessage(message)
    }

    /**
     * Nothing is sent without connection info, because the session id and the receiving agent id
     * both come from it.
     */
    override fun sendTextMsg(sendContent: String, isGuess: Boolean) {
        val dto = CommonLibManager.getInstance().getConnectSocketDto()
        if (dto == null) {
            Toast.makeText(requireContext(), "等待客服连接", Toast.LENGTH_SHORT).show();
            return
        }
        val msg = UiMessage()
        msg.setMsgType(Constants.MessageType.MessageType_Text.getValue())
        msg.setContent(sendContent)
        msg.setSessionServiceId(dto.getSessionServiceId())
        msg.setFrom(CommonLibManager.getInstance().getUserHolder().userId())
        msg.setTo(dto.getKfUserId())
        // A nonzero local id is needed because appendNewMessage drops messages with id 0. A
        // successful send replaces it with the server's message id.
        msg.id = abs(Random.nextLong())
        msg.date = System.currentTimeMillis()
        // isGuess becomes the defaultMsg flag (1 or 0), which is sent to the server.
        msg.setDefaultMsg(if (isGuess) 1 else 0)
        msg.setSendState(Constants.MessageSendState.MessageSendState_Pending)
        appendNewMessage(msg)
        sendMessage(msg)
    }

    private fun sendImageMsg(filePath: String) {
        val dto = CommonLibManager.getInstance().getConnectSocketDto()
        if (dto == null) {
            Toast.makeText(requireContext(), "等待客服连接", Toast.LENGTH_SHORT).show();
            return
        }
        val msg = UiMessage()
        msg.setMsgType(Constants.MessageType.MessageType_Photo.getValue())
        msg.setContent(filePath)
        msg.setSessionServiceId(dto.getSessionServiceId())
        msg.setFrom(CommonLibManager.getInstance().getUserHolder().userId())
        msg.setTo(dto.getKfUserId())
        msg.id = abs(Random.nextLong())
        msg.date = System.currentTimeMillis()
        msg.setDefaultMsg(0)
        msg.setSendState(Constants.MessageSendState.MessageSendState_Pending)
        appendNewMessage(msg)
        sendMessage(msg)
    }

    /**
     * The message is removed and then appended again, so a retried message moves to the end of the
     * list as pending.
     */
    fun resendMessage(messageInfo: UiMessage?) {
        if (messageInfo == null) {
            return
        }

        adapter.removeMessage(messageInfo)
        messageInfo.setSendState(Constants.MessageSendState.MessageSendState_Pending)
        appendNewMessage(messageInfo)
        sendMessage(messageInfo)
    }

    private fun sendMessage(messageInfo: UiMessage) {
        // The receiver id is sent with a "sys_user_" prefix. Both callbacks change the same
        // messageInfo object and then ask the adapter to redraw its row.
        CommonLibManager.getInstance().addTask(
                SocketInfo(20000, mutableMapOf(
                    "from" to CommonLibManager.getInstance().getUserId(),
                    "nickName" to CommonLibManager.getInstance().getUserHolder().nickName(),
                    "msgType" to messageInfo.getMsgType(),
                    "to" to "sys_user_" + messageInfo.getTo(),
                    "content" to messageInfo.getContent(),
                    "defaultMsg" to messageInfo.getDefaultMsg(),
                    "sessionServiceId" to messageInfo.getSessionServiceId()
                ), 40000, 9999),
            object : JsonCallback<CommonResponse<SendMessageResult>>() {
                override fun onSuccess(info: CommonResponse<SendMessageResult>) {
                    // The local random id is swapped for the server's id before the row is
                    // refreshed.
                    messageInfo.id = info.data.getMsgId()
                    messageInfo.setSendState(Constants.MessageSendState.MessageSendState_Success)
                    adapter.updateMessage(messageInfo)
                }

                override fun onError(code: Int, messages: String?) {
                    messageInfo.setSendState(Constants.MessageSendState.MessageSendState_Fail)
                    adapter.updateMessage(messageInfo)
                }
            })
    }

    /**
     * Any non-null message counts as part of this conversation.
     */
    private fun isMessageInCurrentConversation(message: UiMessage?): Boolean {
        if (message == null) {
            return false
        }
        return true
    }
    private lateinit var layoutManager: LinearLayoutManager
    private fun appendNewMessage(uiMessage: UiMessage) {
        if (!isMessageInCurrentConversation(uiMessage)) {
            return
        }

        if (isDisplayableMessage(uiMessage)) {
            // While the flag is set, this message is not added, and the flag is cleared so later
            // messages go through.
            if (shouldContinueLoadNewMessage) {
                shouldContinueLoadNewMessage = false
                return
            }

            adapter.addNewMessage(uiMessage)

            if (moveToBottom || uiMessage.isOutgoing()) {
                // Scroll to the last item once the new message has been laid out
                Utils.postTaskDelay({
                    val i: Int = adapter.itemCount - 1
                    if (i < 0) return@postTaskDelay
                    recyclerView.scrollToPosition(i)
                }, 100)
            }
        }
    }

    /**
     * Messages with id 0 are never shown.
     */
    private fun isDisplayableMessage(uiMessage: UiMessage): Boolean {
        if (uiMessage.id == 0L) {
            return false
        }
        return true
    }

    override fun onImageExClick() {
        Album.image(context) // Image selection.
                .singleChoice()
                .columnCount(3)
                .camera(false)
                .onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(result: ArrayList<AlbumFile>) {
                        // Only one image can be picked, so just the first result is used. A
                        // missing file or path sends nothing.
                        val albumFile: AlbumFile? = ChatCommonUtils.safeGet(result, 0)
                        albumFile?.path?.let { sendImageMsg(it) }
                    }
                })
                .onCancel(object : Action<String> {
                    override fun onAction(result: String) {
                    }
                })
                .start()
    }

    override fun onCameraExClick() {
        Album.camera(context) // Image capture.
                .image()
                .onResult(object : Action<String> {
                    // The captured image path is sent the same way as a picked image.
                    override fun onAction(result: String) {
                        sendImageMsg(result)
                    }
                })
                .onCancel(object : Action<String> {
                    override fun onAction(result: String) {
                    }
                })
                .start()
    }

    /**
     * This is an unchecked cast, so asking for the wrong view type fails where the returned value
     * is used as T.
     */
    private fun <T : View?> findViewById(id: Int): T {
        return rootView.findViewById(id) as T
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView has to be assigned before initView, because every view getter reads through it.
        rootView = inflater.inflate(R.layout.fragment_conversation, container, false)
        initView()
        return rootView
    }

    /**
     * This unregisters the conversation listener, then cancels work tagged with this fragment,
     * which was the first argument to onGet.
     */
    override fun onDestroy() {
        super.onDestroy()
        CommonLibManager.getInstance().removeOnConversationChangedListener(this)
        CommonLibManager.getInstance().cancleTag(this)
    }

    fun setReciveRead(messageInfo: UiMessage?) {
    }

    /**
     * The panel opening shrinks the list, so it jumps to the last item to keep the newest message
     * in view.
     */
    override fun onInputPanelExpanded() {
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onInputPanelCollapsed() {
    }

    /**
     * The keyboard appearing also shrinks the list, so the same jump to the last item runs here.
     */
    override fun onKeyboardShown() {
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }
}
