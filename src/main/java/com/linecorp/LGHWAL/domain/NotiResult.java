package com.linecorp.LGHWAL.domain;

/**
 * One received push as the notification shows it: its text and its track id. Both stay null
 * until set.
 */
public class NotiResult {
	private String payload = null;
	private String trackId = null;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}
}
