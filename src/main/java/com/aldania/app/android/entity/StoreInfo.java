/*
 * Read-only record of one store's id, name, address, city, coordinates, contact person and
 * delivery distance; it is Serializable and has no setters, so its code only hands back stored
 * values.
 */
package com.aldania.app.android.entity;

import java.io.Serializable;

public class StoreInfo implements Serializable {

	private String id;
	private String address;
	/**
	 * Latitude, longitude and delivery distance are held as text, so callers must parse them
	 * before doing arithmetic, and any field never filled stays null.
	 */
	private String latitude;
	private String name;
	private String leadName;
	private String leadPhone;
	private String city;
	private String longitude;
	private String deliveryDistance;

	public String getAddress() {
		return address;
	}
	public String getCity() {
		return city;
	}
	public String getDeliveryDistance() {
		return deliveryDistance;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLeadName() {
		return leadName;
	}
	public String getName() {
		return name;
	}
	public String getId() {
		return id;
	}

	public String getLeadPhone() {
		return leadPhone;
	}
	public String getLongitude() {
		return longitude;
	}
}
