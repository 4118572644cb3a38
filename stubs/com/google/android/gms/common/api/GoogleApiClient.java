// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds for the one local
// player, at once, and then runs the owner's onConnected on the main thread. The real services are
// not available here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {

	private final Context context;
	private final Runnable onConnected;
	private volatile boolean connected;

	/**
	 * @param onConnected posted to the main thread after each connect that was not already
	 *                    connected; may be null.
	 */
	public GoogleApiClient(Context context, Runnable onConnected) {
		this.context = context;
		this.onConnected = onConnected;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connecting cannot fail here; the real client connects in the background and may fail.
	 */
	public void connect() {
		if (connected)
			return;
		connected = true;
		if (onConnected != null)
			new Handler(Looper.getMainLooper()).post(onConnected);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
