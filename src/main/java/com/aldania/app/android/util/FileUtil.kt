package com.aldania.app.android.util

object FileUtil {
    private val videoTypes = setOf("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "m3u8", "webm")

    /** Judged by the file extension of a path or URL. */
    fun isVideo(path: String?) = path?.substringBefore('?')?.substringAfterLast('.', "")?.lowercase() in videoTypes
}
