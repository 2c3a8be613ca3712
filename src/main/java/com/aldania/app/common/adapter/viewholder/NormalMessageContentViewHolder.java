package com.aldania.app.common.adapter.viewholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.aldania.app.common.Constants;
import com.aldania.app.common.R;
import com.aldania.app.common.entity.UiMessage;
import com.aldania.app.common.fragment.ConversationFragment;
import com.aldania.app.common.net.CommonLibManager;
import com.aldania.app.common.util.TimeUtils;
import com.aldania.app.common.view.CircleProgressView;

/**
 * Base for chat bubbles with an avatar, a name, a send status and a retry action. Its bind runs in
 * layers: the parent's time header and read report, then storing message and position for retry
 * and for subclasses, then avatar, name and status, then the subclass's onBind(UiMessage), an
 * optional highlight flash, and finally the per-message time label. The view lookups may return
 * null because layouts differ, so most uses are guarded.
 */
public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {
    ImageView messageStatus;
    LinearLayout errorLinearLayout;
    ProgressBar progressBar;
    View progressLayout;
    CircleProgressView waveProgress;
    ImageView portraitView;
    TextView nameTextView;
    TextView messageTime;
    TextView notificationErrorTextView;

    public NormalMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void initItemView(View itemView) {
        super.initItemView(itemView);
        portraitView = itemView.findViewById(R.id.portraitView);
        errorLinearLayout = itemView.findViewById(R.id.errorLinearLayout);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        progressBar = itemView.findViewById(R.id.progressBar);
        progressLayout = itemView.findViewById(R.id.progressLayout);
        messageTime = itemView.findViewById(R.id.message_time);
        messageStatus = itemView.findViewById(R.id.message_status);
        notificationErrorTextView = itemView.findViewById(R.id.notificationErrorTextView);

        // The retry listener is attached only when the layout contains the error view.
        if (errorLinearLayout != null) {
            errorLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClick(v);
                }
            });
        }
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);
        // Stored after the parent bind. onRetryClick and previewMM read this field later, so it
        // always refers to the last bound message.
        this.message = message;
        this.position = position;
        setSenderAvatar(message);
        setSenderName(message);
        setSendStatus(message);
        // A failure in the subclass bind is printed and swallowed, so the highlight and time label
        // still apply.
        try {
            onBind(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message.isFocus) {
            highlightItem(itemView, message);
        }

        if (messageTime != null) {
            messageTime.setText(TimeUtils.getMsgFormatHMTime(message.date));
        }
    }

    @Override
    public void onBind(UiMessage message, int position, int payloadType) {
        super.onBind(message, position, payloadType);
    }


    protected abstract void onBind(UiMessage message);

    /**
     * 闪烁高亮该条消息
     */
    protected void highlightItem(View itemView, UiMessage message) {
        // isFocus is cleared before the flash starts, so a rebind during the animation does not
        // start another one. The end listener clears it again.
        if (message.isFocus) {
            message.isFocus = false;
        }

        // Alpha goes from 0.35 to 0.15 over 500 ms. A repeat count of 1 plays it twice, about one
        // second in total, after which the colorPrimary background is removed.
        Animation anim = new AlphaAnimation(0.35f, 0.15f);
        itemView.setBackgroundColor(itemView.getResources().getColor(R.color.colorPrimary));
        anim.setRepeatCount(1);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                itemView.setBackground(null);
                message.isFocus = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        itemView.startAnimation(anim);
    }

    /**
     * Every message is checkable by default; subclasses can override this.
     */
    public boolean checkable(UiMessage message) {
        return true;
    }

    /**
     * Asks for confirmation first. Only the positive button resends the holder's last bound
     * message.
     */
    public void onRetryClick(View itemView) {
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(fragment.getString(R.string.resend_question_text))
                .setNegativeButton(fragment.getString(R.string.cancle_text), null)
                .setPositiveButton(fragment.getString(R.string.resend_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.resendMessage(message);
                    }
                })
                .show();
    }

    private void setSenderAvatar(UiMessage uiMessage) {
        if (uiMessage == null || portraitView == null) {
            return;
        }
        // Outgoing messages show the current user's avatar through Glide, with the icon as
        // placeholder and error fallback. Incoming messages always show a fixed icon.
        if (uiMessage.isOutgoing()) {
            Glide.with(portraitView)
                    .load(CommonLibManager.getInstance().getUserHolder().userAvatar())
                    .placeholder(R.mipmap.ic_chat_user_icon)
                    .error(R.mipmap.ic_chat_user_icon)
                    .into(portraitView);
        } else {
            portraitView.setImageResource(R.mipmap.ic_chat_customer_icon);
        }
    }

    private void setSenderName(UiMessage item) {
        // The item is ignored, so every bubble gets the same label.
        nameTextView.setText("小说");
    }

    protected void setSendStatus(UiMessage item) {
        Constants.MessageSendState state = item.sendState();
        // Layouts without a status icon return here and leave the progress and error views
        // untouched. Layouts with one must also provide progressBar and errorLinearLayout, which
        // the branches below use unguarded.
        if (messageStatus == null) {
            return;
        }
        // The status icon and error text start hidden; only the failure branch shows the error
        // text again.
        if (messageStatus != null) {
            messageStatus.setVisibility(View.GONE);
        }
        if (notificationErrorTextView != null) {
            notificationErrorTextView.setVisibility(View.GONE);
        }

        // A state that matches none of the three branches leaves the progress and error views as
        // the previous bind set them.
        if (state == Constants.MessageSendState.MessageSendState_Pending) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (waveProgress != null) {
                waveProgress.setVisibility(View.VISIBLE);
                // The wave indicator shows the current upload progress value taken from the
                // message.
                waveProgress.setProgress(item.getUploadingProgress());
            }
            progressBar.setVisibility(View.VISIBLE);
            errorLinearLayout.setVisibility(View.GONE);
        } else if (state == Constants.MessageSendState.MessageSendState_Fail) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            errorLinearLayout.setVisibility(View.VISIBLE);
            if (notificationErrorTextView != null) {
                notificationErrorTextView.setVisibility(View.VISIBLE);
                notificationErrorTextView.setText("发送失败");
            }
        } else if (state == Constants.MessageSendState.MessageSendState_Success) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            errorLinearLayout.setVisibility(View.GONE);
        }
    }
}
