/*
 * Common base type for centred notice rows that adds nothing to MessageContentViewHolder; its
 * constructor has the (fragment, adapter, view) shape the conversation adapter looks up
 * reflectively.
 */
package com.aldania.app.common.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldania.app.common.fragment.ConversationFragment;

/**
 * Base of the centred notice rows.
 */
public abstract class NotificationMessageContentViewHolder extends MessageContentViewHolder {
    public NotificationMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }
}
