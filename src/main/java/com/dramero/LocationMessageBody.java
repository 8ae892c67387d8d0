package com.dramero;

import org.json.JSONObject;

/**
 * A location: address text with latitude and longitude. The coordinates travel as text.
 */
public class LocationMessageBody extends MessageBody {
	private String address;
	private double latitude;
	private double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private JSONObject toJson() throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "LOCATION");
		body.put("content", address);
		body.put("latitude", String.valueOf(latitude));
		body.put("longitude", String.valueOf(longitude));
		return body;
	}

	@Override
	public void getContent(Message.EncryptType encryptType, JSONObject object) {
		try {
			putBody(encryptType, object, toJson());
		} catch (Throwable e) {
		}
	}

	@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			return recordOf(encryptType, toJson());
		} catch (Throwable e) {
			return "";
		}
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
