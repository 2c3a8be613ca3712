/*
 * Root of the conversation message holders. The constructor stores the fragment and adapter, calls
 * the overridable initItemView hook to look up views, then tags the item view with the holder.
 * Because the hook runs inside this constructor, a subclass field assigned there must not also
 * have a field initializer, or the initializer would overwrite it. onBind shows or hides the date
 * header and reports incoming messages as read to the fragment.
 */
package com.aldania.app.common.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldania.app.common.R;
import com.aldania.app.common.adapter.ConversationMessageAdapter;
import com.aldania.app.common.entity.UiMessage;
import com.aldania.app.common.fragment.ConversationFragment;
import com.aldania.app.common.util.TimeConvertUtils;
import com.aldania.app.common.util.TimeUtils;

public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {
    protected ConversationFragment fragment;
    public View itemView;
    protected RecyclerView.Adapter adapter;
    public int direction;
    protected int position;
    protected UiMessage message;

    TextView timeTextView;

    public MessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.itemView = itemView;
        this.adapter = adapter;
        initItemView(itemView);
        itemView.setTag(this);
    }

    protected void initItemView(View itemView) {
        timeTextView = itemView.findViewById(R.id.timeTextView);
    }

    /**
     * The payload type is ignored; a partial update does the same work as a full bind.
     */
    public void onBind(UiMessage message, int position, int payloadType) {
        onBind(message, position);
    }

    public void onBind(UiMessage message, int position) {
        setMessageTime(message, position);
        setReciveRead(message);
    }

    public void onViewRecycled() {
    }

    /**
     * Only incoming messages are reported, and only while a fragment is attached.
     */
    private void setReciveRead(UiMessage messageInfo) {
        if (messageInfo == null) {
            return;
        }
        if (!messageInfo.isOutgoing() && fragment != null) {
            fragment.setReciveRead(messageInfo);
        }
    }

    /*在item中设置时间*/
    protected void setMessageTime(UiMessage item, int position) {
        // Layouts without a timeTextView skip the header entirely.
        if (timeTextView == null)
            return;
        long time = item.date;

        // After the first row, the header appears only when formatDate10 gives different strings
        // for this message and the one above it, so consecutive messages that format the same
        // share one header. Row 0 always shows it. This relies on the adapter being a
        // ConversationMessageAdapter.
        if (position > 0) {
            UiMessage last = ((ConversationMessageAdapter) adapter).getItem(position - 1);
            long lastTime = last.date;
            if (!TimeConvertUtils.formatDate10(time).equals(TimeConvertUtils.formatDate10(lastTime))) {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(TimeUtils.getMsgFormatTimeForYYMMDD(fragment.getContext(), time));
            } else {
                timeTextView.setVisibility(View.GONE);
            }
        } else {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(TimeUtils.getMsgFormatTimeForYYMMDD(fragment.getContext(), time));
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
