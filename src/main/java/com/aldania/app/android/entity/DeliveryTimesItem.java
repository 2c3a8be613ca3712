/*
 * One selectable delivery slot: the delivery time value paired with the text shown for it, both
 * read-only strings.
 */
package com.aldania.app.android.entity;

public class DeliveryTimesItem {
    /**
     * 配送时间
     */
    private String deliveryTime;
    /**
     * 显示的时间文字
     */
    private String showTime;

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getShowTime() {
        return showTime;
    }
}
