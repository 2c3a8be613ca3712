/*
 * One entry in a media list, which is either a real item with a path or an add-new placeholder
 * slot. The no-arg constructor builds the placeholder, setting isAddImageType and leaving the path
 * null. Each path-taking constructor clears that flag and defaults to an image that is local
 * unless told otherwise.
 */
package com.aldania.app.android.entity;

public class MediaInfo {

    private String mediaPath;
    /**
     * 是不是图片类型
     */
    private boolean isImageType;
    /**
     * 是不是网络图片
     */
    private boolean isRemote = false;
    /**
     * 是否是新增类型
     */
    private boolean isAddImageType;

    public MediaInfo() {
        isAddImageType = true;
    }

    /**
     * Shortcut for a local image, the same as calling with (mediaPath, true, false).
     */
    public MediaInfo(String mediaPath) {
        this(mediaPath, true);
    }

    public MediaInfo(String mediaPath, boolean isImageType) {
        this(mediaPath, isImageType, false);
    }

    /**
     * Every path-based constructor ends here, so the entry is never a placeholder.
     */
    public MediaInfo(String mediaPath, boolean isImageType, boolean isRemote) {
        this.mediaPath = mediaPath;
        this.isImageType = isImageType;
        this.isAddImageType = false;
        this.isRemote = isRemote;
    }

    public boolean isAddImageType() {
        return isAddImageType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public boolean isImageType() {
        return isImageType;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }
}
