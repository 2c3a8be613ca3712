/*
 * One activity class serves two modes chosen by the type extra: 0 is the center with two fixed
 * rows, while 1 or 2 is the paged list behind the matching row. In center mode each resume sends
 * two requests per row, one for the unread count and one for the first message of page one, and
 * each reply updates only its row. In list mode paging goes through refreshLayoutDelegate, whose
 * loadPage fetches one page at a time, and a tap opens a dialog and, for an unread message, posts
 * a read mark. Every request is tagged with this activity.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MessageCenterAdapter
import com.aldania.app.android.adapter.MessageListAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MessageCenterInfo
import com.aldania.app.android.entity.MessageInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 消息中心: the notification and system-message entries with their unread counts; an entry opens its
 * paged list (type 1 or 2), where a tap shows the message and marks it read.
 */
class MessageCenterActivity : BaseActivity() {
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Any value other than 0 is used as entries[type - 1] and picks the endpoints, so only 1 and 2
     * are valid.
     */
    private var type = 0

    /**
     * Index 0 uses the notification endpoints and index 1 the system ones; tapping row i starts
     * the list with type i + 1.
     */
    private val entries = mutableListOf(
        MessageCenterInfo(android.R.drawable.ic_dialog_email, "通知消息", null, null, 0),
        MessageCenterInfo(android.R.drawable.ic_dialog_info, "系统消息", null, null, 0)
    )
    private val centerAdapter by lazy { MessageCenterAdapter(entries) }
    private val listAdapter by lazy { MessageListAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_refresh_list

    override fun setupArguments(args: Bundle?) {
        // A missing extra or a null bundle gives 0, the center mode.
        type = args?.getInt("type") ?: 0
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(this)
        if (type == 0) {
            setActivityTitle("消息中心")
            // The center has no paging, so pull and load-more are both off; its rows refresh in
            // onResume instead.
            smartRefreshLayout.setEnableRefresh(false)
            smartRefreshLayout.setEnableLoadMore(false)
            recyclerView.adapter = centerAdapter
            centerAdapter.setOnItemClickListener { _, _, position -> start(this, position + 1) }
        } else {
            setActivityTitle(entries[type - 1].title)
            recyclerView.adapter = listAdapter
            // A null item at that position ends the click without any action.
            listAdapter.setOnItemClickListener { _, _, position -> read(listAdapter.getItem(position) ?: return@setOnItemClickListener) }
            // The delegate is lazy, so it is built here on first use and only in list mode.
            refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume, not only at creation, so coming back from a list screen
        // reloads both rows; list mode fetches nothing here.
        if (type == 0) entries.forEachIndexed { index, info -> fetchEntry(index, info) }
    }

    /** Unread count and latest message of one entry. */
    private fun fetchEntry(index: Int, info: MessageCenterInfo) {
        // The two requests are independent and may finish in either order; each updates its own
        // fields and notifies the row with its own payload.
        OkGo.get<LzyResponse<Int>>(if (index == 0) Constants.unReadMessageCount else Constants.unReadSysMessageCount)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Int>>(false) {
                override fun onCallSuccess(response: LzyResponse<Int>) {
                    // A null count is shown as 0.
                    info.unread = response.data ?: 0
                    centerAdapter.notifyItemChanged(index, "unread")
                }
            })
        // Page size 1 returns only the first message of page one as the row preview; an empty or
        // null list clears content and time to null.
        OkGo.get<LzyResponse<List<MessageInfo>>>(if (index == 0) Constants.messageList else Constants.sysMessageList)
            .params("pageNum", Constants.START_PAGE_NO)
            .params("pageSize", 1)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<MessageInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<MessageInfo>>) {
                    val latest = response.data?.firstOrNull()
                    info.content = latest?.title
                    info.time = latest?.notifyTime
                    centerAdapter.notifyItemChanged(index, "latest")
                }
            })
    }

    private fun read(message: MessageInfo) {
        MessageInfoDialog.Builder(this).title(message.title.orEmpty()).content(message.content.orEmpty())
            .okText("确定").build().show()
        // The dialog opens for every message, but only one whose readFlag is not 1 sends the read
        // request.
        if (message.readFlag == 1) return
        // Type 1 marks through the notification endpoint, and any other list type through the
        // system one.
        OkGo.post<LzyResponse<Any>>(if (type == 1) Constants.readMessage else Constants.readSysMessage)
            .params("id", message.id)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false) {
                override fun onCallSuccess(response: LzyResponse<Any>) {
                    // The flag changes only in memory and only after an ok reply, so a failed post
                    // leaves the message unread and a later tap sends it again; the row is not
                    // redrawn here.
                    message.readFlag = 1
                }
            })
    }

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            /**
             * Runs the delegate's activity work against this activity.
             */
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block.invoke(this@MessageCenterActivity)
            }

            override fun loadPage(page: Int, actionSuccess: (Int, List<Any>?) -> Unit, actionError: (Int, String) -> Unit) {
                // Chooses the endpoint the same way read() does: type 1 for notifications,
                // otherwise system messages.
                OkGo.get<LzyResponse<List<MessageInfo>>>(if (type == 1) Constants.messageList else Constants.sysMessageList)
                    .params("pageNum", page)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .tag(this@MessageCenterActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<MessageInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<MessageInfo>>) {
                            // response.data may be null and is passed on unchanged.
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The super call still shows the error toast, since this callback
                            // keeps showError true, before the delegate learns which page failed.
                            super.onCallError(error)
                            actionError.invoke(page, error)
                        }
                    })
            }
        }
    }

    companion object {
        fun start(context: Context, type: Int) {
            // Opens a new instance each time, so a list screen sits above the center in the back
            // stack.
            context.startActivity(Intent(context, MessageCenterActivity::class.java).putExtra("type", type))
        }
    }
}
