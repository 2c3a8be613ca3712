/*
 * One date name with its list of DeliveryTimesItem entries.
 */
package com.aldania.app.android.entity

class DeliverTimeInfo {
    var dateName: String? = null
    var deliveryTimes: List<DeliveryTimesItem>? = null
}
