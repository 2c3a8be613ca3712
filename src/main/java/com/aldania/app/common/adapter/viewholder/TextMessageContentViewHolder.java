/*
 * Shows a text message in a conversation list row. The overridden initItemView first lets the
 * superclass set up its views, then caches the content TextView. onBind then renders the message
 * content as HTML, or clears the view when the content is null or empty.
 */
package com.aldania.app.common.adapter.viewholder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldania.app.common.Constants;
import com.aldania.app.common.R;
import com.aldania.app.common.adapter.annotation.MessageContentType;
import com.aldania.app.common.entity.UiMessage;
import com.aldania.app.common.fragment.ConversationFragment;

@MessageContentType(Constants.MessageType.MessageType_Text)
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {

    TextView contentTextView;

    @Override
    protected void initItemView(View itemView) {
        super.initItemView(itemView);
        contentTextView = itemView.findViewById(R.id.contentTextView);
    }

    public TextMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        if (message == null) {
            return;
        }
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            // Html.fromHtml interprets tags in the content, so markup is shown as styled text
            // rather than as raw characters.
            contentTextView.setText(Html.fromHtml(content));
        } else {
            // Clearing is needed because RecyclerView reuses holders, and a reused row would
            // otherwise keep the previous message's text.
            contentTextView.setText(null);
        }
    }
}
