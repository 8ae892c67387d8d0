/*
 * Sends and stores a location as JSON typed "LOCATION", with the address as "content" and both
 * coordinates as strings; record is ignored, so sent and stored forms match.
 */
package com.dramero;

import org.json.JSONObject;

/**
 * A location: address text with latitude and longitude. The coordinates travel as text.
 */
public class LocationMessageBody extends JsonMessageBody {
	private String address;
	private double latitude;
	private double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "LOCATION");
		body.put("content", address);
		// String.valueOf keeps Java's double text, so 31.5 becomes "31.5" and 0.0001 becomes
		// "1.0E-4".
		body.put("latitude", String.valueOf(latitude));
		body.put("longitude", String.valueOf(longitude));
		return body;
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.LOCATION;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
