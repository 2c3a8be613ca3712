/*
 * Shows a product's banner pages, each either an image or a video preview, and reacts to page
 * clicks. bindData decides for each page which of the two views in item_product_banner is visible,
 * while onPageClick either plays the video inside the clicked page or opens the image in a
 * gallery. One lazily built VideoView and its controller are shared by all pages and are moved
 * into whichever page was clicked. releaseVideoView does nothing if no video was ever played.
 */
package com.aldania.app.android.adapter

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.util.FileUtil
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.layout.dp
import com.aldania.app.common.util.Utils
import com.yanzhenjie.album.Album
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class ProductBannerAdapter(private val activity: BaseActivity) :
    BaseBannerAdapter<BannerDto>(),
    BannerViewPager.OnPageClickListener {

    /**
     * mList.safeGet can yield null for the position, and the click is then ignored.
     */
    override fun onPageClick(clickedView: View, position: Int) {
        val item = mList.safeGet(position)
        item ?: return
        if (FileUtil.isVideo(item.bannerPic)) {
            val layout = clickedView.findViewById<FrameLayout>(R.id.player_container)
            val prepareView = clickedView.findViewById<PrepareView>(R.id.prepare_view)
            mVideoView.setUrl(item.bannerPic)
            // Registers the clicked page's own prepare view with the shared controller.
            mController.addControlComponent(prepareView, true)
            // A view can have only one parent, so the shared player is detached from the page it
            // last played in; addView would otherwise throw.
            Utils.removeViewFormParent(mVideoView)
            // Index 0 places the player beneath the container's other children.
            layout.addView(
                mVideoView, 0
            )
            mVideoView.start()
        } else {
            Album.gallery(clickedView.context)
                .checkedList(arrayListOf(item.bannerPic))
                .currentPosition(0)
                .checkable(false)
                .start()
        }
    }

    /**
     * Set from inside the mVideoView initializer, so releaseVideoView can tell whether the lazy
     * player exists without creating it.
     */
    private var isVideoInitialized = false
    private val mController: StandardVideoController by lazy {
        StandardVideoController(activity)
    }

    /**
     * 视频播放控件
     */
    val mVideoView: VideoView by lazy {
        isVideoInitialized = true
        VideoView(activity).apply {
            setMute(true)
            //设置监听
            setOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
                override fun onPlayStateChanged(playState: Int) {
                    if (playState == BaseVideoView.STATE_IDLE) {
                        // When playback returns to idle, the player removes itself from its page.
                        Utils.removeViewFormParent(this@apply)
                    }
                }
            })
            //播放状态显示监听，建议替换成自己的控制器
            mController.addControlComponent(
                ErrorView(activity),
                CompleteView(activity),
                VodControlView(activity).apply {
                    //底部控制条左右留出间距
                    findViewById<View>(R.id.bottom_container).let {
                        // Together the two calls give a left padding of 38dp and a right padding
                        // of 42dp, because the second call reads back the right padding that the
                        // first call just set.
                        it.setPadding(it.paddingLeft, it.paddingTop, 42.dp, it.paddingBottom)
                        it.setPadding(38.dp, it.paddingTop, it.paddingRight, it.paddingBottom)
                    }
                }, // 底部播放控制条
                GestureView(activity) // 手势控制，如音量、亮度和进度
            )
            mController.setEnableOrientation(true)
            setVideoController(mController) //设置控制器
        }
    }

    /**
     * Releases the player first, then leaves full screen and forces portrait, undoing any rotation
     * allowed by setEnableOrientation.
     */
    fun releaseVideoView() {
        if (isVideoInitialized) {
            mVideoView.release()
            if (mVideoView.isFullScreen()) {
                mVideoView.stopFullScreen()
            }
            if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun bindData(
        holder: BaseViewHolder<BannerDto>,
        data: BannerDto,
        position: Int,
        pageSize: Int
    ) {

        val imageView = holder.findViewById<ImageView>(R.id.banner_image)
        val layout = holder.findViewById<FrameLayout>(R.id.player_container)

        if (data.isVideo()) {
            val previewImageView = holder.findViewById<PrepareView>(R.id.prepare_view)
                .findViewById<ImageView>(R.id.thumb)
            imageView.visibility = View.GONE
            layout.visibility = View.VISIBLE
            previewImageView.showImage(
                data.bannerPic
            )
        } else {
            imageView.visibility = View.VISIBLE
            layout.visibility = View.GONE
            imageView.showImage(data.bannerPic)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_product_banner
    }

    /**
     * Using the position as the view type gives every page its own type, so page holders are not
     * recycled across positions.
     */
    override fun getViewType(position: Int): Int {
        return position
    }
}
