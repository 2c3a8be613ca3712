/*
 * Read-only holder that pairs a delivery minute count with its display name; nothing in the class
 * assigns either field.
 */
package com.aldania.app.android.entity;

public class DeliveryFeeInfo {
    private int deliveryMinute;
    private String deliveryMinuteName;

    public String getDeliveryMinuteName() {
        return deliveryMinuteName;
    }

    public int getDeliveryMinute() {
        return deliveryMinute;
    }
}
