/*
 * Base for image rows. It builds shared Glide options (cache everything, center-crop, placeholder)
 * and loads media with an optional thumbnail. It also opens a non-selectable album gallery over
 * every image message in the adapter. The empty onBind(UiMessage) means subclasses need not
 * override it.
 */
package com.aldania.app.common.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.aldania.app.common.R;
import com.aldania.app.common.adapter.ConversationMessageAdapter;
import com.aldania.app.common.entity.UiMessage;
import com.aldania.app.common.fragment.ConversationFragment;
import com.yanzhenjie.album.Album;

import java.util.ArrayList;
import java.util.List;

public abstract class  MediaMessageContentViewHolder extends NormalMessageContentViewHolder {
    protected RequestOptions placeholderOptions;

    public MediaMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        placeholderOptions = new RequestOptions();
        placeholderOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        placeholderOptions.centerCrop();
        placeholderOptions.placeholder(R.drawable.image_chat_placeholder);
    }

    /**
     * ids holds the content of each image message in adapter order. curIdx counts only images, so
     * targetIndex indexes ids, not messages. Example: [text, image A, text, image B (this one)]
     * gives ids [A, B] and targetIndex 1. If no id matches, the gallery opens at 0. This needs the
     * bound message and a ConversationMessageAdapter.
     */
    protected void previewMM() {
        List<UiMessage> messages = ((ConversationMessageAdapter) adapter).getMessages();
        ArrayList<String> ids = new ArrayList<>();
        int targetIndex = 0;
        for (int i = 0, curIdx = 0; i < messages.size(); i++) {
            UiMessage m = messages.get(i);
            if (m.isImageType()) {
                ids.add(m.getContent());
                if (message.id == m.id) {
                    targetIndex = curIdx;
                }
                ++curIdx;
            }
        }

        if (ids.isEmpty())
            return;

        Album.gallery(fragment)
                .checkedList(ids)
                .currentPosition(targetIndex)
                .checkable(false)
                .start();
    }

    protected void loadMedia(String thumbnail, String imagePath, ImageView imageView) {
        // Without a thumbnail URL, the placeholder drawable serves as the thumbnail request while
        // the full image loads.
        RequestBuilder<Drawable> thumbRq = thumbnail != null ? Glide.with(fragment).load(thumbnail) : Glide.with(fragment).load(R.drawable.image_chat_placeholder);
        Glide.with(fragment).load(imagePath).thumbnail(thumbRq).apply(placeholderOptions).into(imageView);
    }

    @Override
    protected void onBind(UiMessage message) {
    }
}
