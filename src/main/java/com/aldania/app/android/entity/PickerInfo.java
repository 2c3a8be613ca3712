/*
 * Read-only picker details: a picture plus live longitude and latitude, with the coordinates kept
 * as strings that callers must parse.
 */
package com.aldania.app.android.entity;

public class PickerInfo {
    /**
     * 拣货员图像
     */
    private String pic;
    /**
     * 拣货员经度
     */
    private String longitude;
    /**
     * 拣货员纬度
     */
    private String latitude;

    public String getLatitude() {
        return latitude;
    }

    public String getPic() {
        return pic;
    }

    public String getLongitude() {
        return longitude;
    }

}
