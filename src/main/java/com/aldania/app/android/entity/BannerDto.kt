/*
 * Serializable banner entry; isVideo asks FileUtil whether bannerPic is a video.
 */
package com.aldania.app.android.entity

import com.aldania.app.android.util.FileUtil
import java.io.Serializable

class BannerDto : Serializable {
    var bannerPic: String? = null
    var type: Int = 0
    var link: String? = null
    var title: String? = null

    fun isVideo() = FileUtil.isVideo(bannerPic)
}
