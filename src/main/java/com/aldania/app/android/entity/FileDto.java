/*
 * Read-only record of an uploaded file: its URL, its file name and its ossId, each kept as a
 * string.
 */
package com.aldania.app.android.entity;

public class FileDto {
    private String url;
    private String fileName;
    private String ossId;

    public String getFileName() {
        return fileName;
    }

    public String getOssId() {
        return ossId;
    }

    public String getUrl() {
        return url;
    }
}
