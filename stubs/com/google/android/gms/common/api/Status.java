// Stand-in for Google Play services' Status: a status code, where 0 (GamesStatusCodes.STATUS_OK)
// means success; the real services are not available here.
package com.google.android.gms.common.api;

public final class Status implements Result {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		// The real Status also counts negative codes as success.
		return statusCode == 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
