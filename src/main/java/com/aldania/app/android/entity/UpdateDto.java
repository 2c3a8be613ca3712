/*
 * Read-only update record whose getters rename fields: getDescription returns updateContent,
 * getVersion returns versionName and getUpdateType returns the int forceFlag.
 */
package com.aldania.app.android.entity;

public class UpdateDto {
    private String downloadUrl;
    private String updateContent;
    private int forceFlag;
    private String versionName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return updateContent;
    }

    public String getVersion() {
        return versionName;
    }

    public int getUpdateType() {
        return forceFlag;
    }
}
