/*
 * Intermediate abstract holder that only passes its arguments up, so subclasses get time-header
 * and read-report binding without avatar or status handling.
 */
package com.aldania.app.common.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldania.app.common.fragment.ConversationFragment;

public abstract class CenterViewHolder extends MessageContentViewHolder{
    public CenterViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }
}
