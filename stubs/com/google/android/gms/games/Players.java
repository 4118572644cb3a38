// Stand-in for Google Play Games services' Players API: there is one local player, signed in
// whenever the client is connected; the real service is not available here.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

	/**
	 * The real service gives each account its own id.
	 */
	private static final String LOCAL_PLAYER_ID = "local_player";

	/**
	 * Returns null while the client is not connected.
	 */
	public String getCurrentPlayerId(GoogleApiClient client) {
		return client != null && client.isConnected() ? LOCAL_PLAYER_ID : null;
	}
}
