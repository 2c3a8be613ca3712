/*
 * Read-only snapshot of one delivery: the rider's live longitude and latitude, expected arrival,
 * distance, delivery number, picture and delivery type. Coordinates, duration and distance are all
 * strings, so callers must parse them before any arithmetic or map use.
 */
package com.aldania.app.android.entity;

public class DeliveryInfo {
    /**
     * 骑手位置实时经度
     */
    private String longitude;
    /**
     * 骑手位置实时纬度
     */
    private String latitude;
    /**
     * 预计到达时间
     */
    private String duration;
    /**
     * 骑手距离
     */
    private String distance;
    /**
     * 配送单号
     */
    private String id;
    /**
     * 配送图片
     */
    private String pic;
    /**
     * 骑手配送类型
     */
    private int type;

    public String getDuration() {
        return duration;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    /**
     * The type is a plain int whose codes are not defined in this class.
     */
    public int getType() {
        return type;
    }

    public String getLongitude() {
        return longitude;
    }
}
