// Stand-in for Google Play Games services' GamesStatusCodes: the status codes the in-memory
// stand-ins report; the real service is not available here.
package com.google.android.gms.games;

public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;
	/** The client is not connected (signed out). */
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	/** Snapshots.open(..., false) of a name that was never created. */
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
	/** A commit over a stale copy left a conflict; open reports it until it is resolved. */
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

	private GamesStatusCodes() {
	}
}
