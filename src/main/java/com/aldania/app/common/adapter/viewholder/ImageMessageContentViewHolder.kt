/*
 * Binds photo messages in a conversation list to a bubble image view. initItemView looks up the
 * bubble and the inner image, and wires a tap on the bubble to previewMM. onBind then gives the
 * bubble a fixed size and loads the message content into the inner image through loadMedia.
 * setSendStatus shows or hides the upload progress and shadow overlay based on the message's send
 * state. The size is worked out once from the screen width and kept in companion fields that every
 * holder shares.
 */
package com.aldania.app.common.adapter.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.aldania.app.common.Constants
import com.aldania.app.common.R
import com.aldania.app.common.adapter.annotation.MessageContentType
import com.aldania.app.common.entity.UiMessage
import com.aldania.app.common.fragment.ConversationFragment
import com.aldania.app.common.util.Utils
import com.aldania.app.common.view.BubbleImageView

import kotlin.math.roundToInt

@MessageContentType(Constants.MessageType.MessageType_Photo)
class ImageMessageContentViewHolder(
    fragment: ConversationFragment,
    adapter: RecyclerView.Adapter<*>,
    itemView: View
) : MediaMessageContentViewHolder(fragment, adapter, itemView) {

    var imageView: BubbleImageView? = null

    var innerImage: ImageView? = null

    override fun initItemView(itemView: View) {
        super.initItemView(itemView)
        imageView = itemView.findViewById(R.id.imageView)
        innerImage = itemView.findViewById(R.id.innerImage)
        imageView?.setOnClickListener(View.OnClickListener {
            previewMM()
        })
    }

    override fun onBind(message: UiMessage) {
        // Every photo bubble gets the same size, whatever the aspect ratio of the image itself.
        imageView?.let { imageView ->
            imageView.layoutParams.width = getWith(imageView.context)
            imageView.layoutParams.height = getHeight(imageView.context)
        }
        loadMedia(null, message.content, innerImage)
    }

    override fun setSendStatus(item: UiMessage) {
        super.setSendStatus(item)
        if (item.messageType == Constants.MessageType.MessageType_Photo) {
            if (item.isOutgoing) {
                // Only a pending outgoing photo shows the progress overlay with a shadow. Failed,
                // sent and incoming photos hide both. The !! calls expect initItemView to have run
                // first.
                if (item.sendState() == Constants.MessageSendState.MessageSendState_Pending) {
                    imageView!!.setPercent(message.uploadingProgress)
                    imageView!!.setProgressVisible(true)
                    imageView!!.showShadow(true)
                } else if (item.sendState() == Constants.MessageSendState.MessageSendState_Fail) {
                    imageView!!.setProgressVisible(false)
                    imageView!!.showShadow(false)
                } else if (item.sendState() == Constants.MessageSendState.MessageSendState_Success) {
                    imageView!!.setProgressVisible(false)
                    imageView!!.showShadow(false)
                }
            } else {
                imageView!!.setProgressVisible(false)
                imageView!!.showShadow(false)
            }
        }
    }

    companion object {
        private const val TAG = "ImageMessageContentView"

        var MEDIA_MAX_WIDTH: Int? = null

        var MEDIA_MAX_HEIGHT: Int? = null

        fun getWith(context: Context): Int {
            calcu(context)
            return MEDIA_MAX_WIDTH ?: 100
        }

        fun getHeight(context: Context): Int {
            calcu(context)
            return MEDIA_MAX_HEIGHT ?: 100
        }

        /**
         * Each cached size is filled only while it is null, so the screen width of the first
         * context decides it for the rest of the process. On a screen 1080 pixels wide, the width
         * is 1080 × 0.27 = 291.6, rounded to 292, and the height is 292 × 1.78 = 519.76, rounded
         * to 520.
         */
        private fun calcu(context: Context) {
            if (MEDIA_MAX_WIDTH == null) {
                MEDIA_MAX_WIDTH = (Utils.getScreenWidth(context) * 0.27f).roundToInt()
            }
            if (MEDIA_MAX_HEIGHT == null) {
                MEDIA_MAX_HEIGHT = (MEDIA_MAX_WIDTH!! * 1.78f).roundToInt()
            }
        }
    }
}
