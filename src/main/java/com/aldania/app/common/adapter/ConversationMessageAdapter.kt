/*
 * Feeds a chat RecyclerView from an internal list of UiMessage, plus an optional trailing loading
 * row. Each view type packs a holder entry's index and the message direction into one int.
 * onCreateViewHolder unpacks it to pick the class and layout, and onBindViewHolder reuses it to
 * tell the holder its side. Holders are built by reflection, and every mutator except setMessages
 * sends a fine-grained notify call that matches its list change.
 */
package com.aldania.app.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.common.R
import com.aldania.app.common.adapter.annotation.MessageContentType
import com.aldania.app.common.adapter.viewholder.GuessAskViewHolder
import com.aldania.app.common.adapter.viewholder.ImageMessageContentViewHolder
import com.aldania.app.common.adapter.viewholder.LoadingViewHolder
import com.aldania.app.common.adapter.viewholder.MessageContentViewHolder
import com.aldania.app.common.adapter.viewholder.SimpleNotificationMessageContentViewHolder
import com.aldania.app.common.adapter.viewholder.TextMessageContentViewHolder
import com.aldania.app.common.entity.UiMessage
import com.aldania.app.common.fragment.ConversationFragment

/**
 * Chat rows. Each message gets the holder whose @MessageContentType lists its type, with the send or the
 * receive layout by direction; a loading row may follow the messages.
 */
class ConversationMessageAdapter(private val fragment: ConversationFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Holder class with its send and receive layouts. */
    private val holders = listOf(
        Triple(TextMessageContentViewHolder::class.java, R.layout.conversation_item_text_send, R.layout.conversation_item_text_receive),
        Triple(ImageMessageContentViewHolder::class.java, R.layout.conversation_item_image_send, R.layout.conversation_item_image_receive),
        Triple(SimpleNotificationMessageContentViewHolder::class.java, R.layout.conversation_item_notification, R.layout.conversation_item_notification),
        Triple(GuessAskViewHolder::class.java, R.layout.conversation_item_guess, R.layout.conversation_item_guess)
    )
    private val list = ArrayList<UiMessage>()
    private var showLoading = false

    /**
     * A read-only view of the live list, so it reflects later changes.
     */
    val messages: List<UiMessage> get() = list

    fun getItem(position: Int): UiMessage = list[position]

    override fun getItemCount() = list.size + if (showLoading) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (position >= list.size) return LOADING
        val message = list[position]
        // Scans the holder classes in order and takes the first whose annotation lists the message
        // type; a listed class without the annotation throws here.
        val index = holders.indexOfFirst { it.first.getAnnotation(MessageContentType::class.java)!!.value.contains(message.messageType) }
        // Example: an outgoing message handled by the image holder, at index 1, gives 1 * 2 + 1 =
        // 3.
        return index * 2 + if (message.isOutgoing) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == LOADING) return LoadingViewHolder(inflater.inflate(R.layout.conversation_item_loading, parent, false))
        // Reverses the packing: 3 / 2 = 1 picks the image entry, and 3 % 2 = 1 picks the send
        // layout.
        val (holderClass, sendLayout, receiveLayout) = holders[viewType / 2]
        val view = inflater.inflate(if (viewType % 2 == 1) sendLayout else receiveLayout, parent, false)
        // Each holder class needs a public constructor taking (ConversationFragment,
        // RecyclerView.Adapter, View), or getConstructor throws.
        return holderClass.getConstructor(ConversationFragment::class.java, RecyclerView.Adapter::class.java, View::class.java)
            .newInstance(fragment, this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageContentViewHolder) {
            // 1 for outgoing and 0 for incoming, taken from the packed view type.
            holder.setDirection(getItemViewType(position) % 2)
            holder.onBind(list[position], position)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? MessageContentViewHolder)?.onViewRecycled()
    }

    fun setMessages(messages: List<UiMessage>?) {
        list.clear()
        // Copies the elements; null just empties the list.
        messages?.let { list.addAll(it) }
        notifyDataSetChanged()
    }

    fun addMessagesAtHead(messages: List<UiMessage>?) {
        if (messages.isNullOrEmpty()) return
        list.addAll(0, messages)
        notifyItemRangeInserted(0, messages.size)
    }

    fun addNewMessage(message: UiMessage) {
        list.add(message)
        // The new message goes before any loading row, at the last message index.
        notifyItemInserted(list.size - 1)
    }

    fun removeMessage(message: UiMessage) {
        // Lookup uses UiMessage equality, and the first equal entry is removed.
        val index = list.indexOf(message)
        if (index < 0) return
        list.removeAt(index)
        notifyItemRemoved(index)
    }

    fun updateMessage(message: UiMessage) {
        val index = list.indexOf(message)
        if (index >= 0) notifyItemChanged(index)
    }

    fun showLoadingNewMessageProgressBar() {
        if (showLoading) return
        showLoading = true
        // The row sits after the last message, at index list.size.
        notifyItemInserted(list.size)
    }

    private companion object {
        const val LOADING = -1
    }
}
