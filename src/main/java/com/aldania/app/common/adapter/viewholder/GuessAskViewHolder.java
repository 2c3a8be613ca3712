/*
 * Renders a card message as a title above a vertical list of question rows, with a one-pixel
 * divider between rows. Tapping a row sends that row's text through the fragment's sendTextMsg.
 * Rows are rebuilt from scratch on every bind, so the holder can be reused for any card. Time and
 * read handling come from the parent bind, which runs first.
 */
package com.aldania.app.common.adapter.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aldania.app.common.Constants;
import com.aldania.app.common.R;
import com.aldania.app.common.adapter.annotation.MessageContentType;
import com.aldania.app.common.entity.MessageCardContent;
import com.aldania.app.common.entity.MessageContent;
import com.aldania.app.common.entity.UiMessage;
import com.aldania.app.common.fragment.ConversationFragment;
import com.aldania.app.common.util.Utils;

import java.util.List;

@MessageContentType(value = Constants.MessageType.MessageType_Guess)
public class GuessAskViewHolder extends CenterViewHolder{

    private LinearLayout questionLayout;
    private TextView guessTitleTxt;

    public GuessAskViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void initItemView(View itemView) {
        super.initItemView(itemView);
        questionLayout = itemView.findViewById(R.id.questionLayout);
        guessTitleTxt = itemView.findViewById(R.id.guessTitleTxt);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);

        MessageCardContent cardContent = message.getCardContent();
        // Without card content the title and the question rows are cleared.
        if (cardContent == null) {
            guessTitleTxt.setText(null);
            questionLayout.removeAllViews();
            return;
        }

        guessTitleTxt.setText(cardContent.getTitle());

        List<MessageContent> cardList = cardContent.getCardList();
        // The holder is recycled, so rows from a previously bound card must be removed before new
        // ones are added, or they would pile up.
        questionLayout.removeAllViews();
        if (cardList != null && !cardList.isEmpty()) {
            Context context = questionLayout.getContext();
            for (int i = 0; i < cardList.size(); i++) {
                MessageContent content = cardList.get(i);
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.dp2px(context, 32)));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(14);
                tv.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
                tv.setText(content.getContent());

                // The listener captures this iteration's content, so each row sends its own text
                // no matter when it is tapped.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment != null) {
                            fragment.sendTextMsg(content.getContent(), true);
                        }
                    }
                });

                questionLayout.addView(tv);

                // Dividers go only between rows. Three questions give row, line, row, line, row,
                // which is five children.
                if (i != cardList.size() - 1) {
                    View lineView = new View(context);
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1));
                    lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray11));
                    questionLayout.addView(lineView);
                }
            }
        }
    }
}
