/*
 * Displays unknown-type and notify-type messages as a single line of text. The two-argument bind
 * runs the parent bind first, then fills the text view.
 */
package com.aldania.app.common.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldania.app.common.Constants;
import com.aldania.app.common.R;
import com.aldania.app.common.adapter.annotation.MessageContentType;
import com.aldania.app.common.entity.UiMessage;
import com.aldania.app.common.fragment.ConversationFragment;

@MessageContentType(value = {Constants.MessageType.MessageType_Unkown, Constants.MessageType.MessageType_Notify})
public class SimpleNotificationMessageContentViewHolder extends NotificationMessageContentViewHolder {
    TextView notificationTextView;

    @Override
    protected void initItemView(View itemView) {
        super.initItemView(itemView);
        notificationTextView = itemView.findViewById(R.id.notificationTextView);
    }

    public SimpleNotificationMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);
        onBind(message);
    }

    // The placeholder text stays only if getContent throws. A null content clears the text
    // instead.
    protected void onBind(UiMessage message) {
        String text = "message is invalid";
        try {
            text = message.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationTextView.setText(text);
    }
}
