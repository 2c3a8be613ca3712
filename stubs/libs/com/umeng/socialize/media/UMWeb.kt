// Stand-in for Umeng share's web-link and image media (share stand-in).
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val url: String?)

class UMWeb(val url: String?) {
    var title: String? = null
    var description: String? = null
    private var thumb: UMImage? = null

    fun setThumb(thumb: UMImage?) {
        this.thumb = thumb
    }
}
