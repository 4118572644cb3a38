// Stand-in for Google Play services' PendingResult: the in-memory stand-ins compute their result
// at once; setResultCallback hands it over on Android's main thread, await returns it directly.
// The real services are not available here.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Always posted, even from the main thread, so the callback never runs inside the caller.
	 */
	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}

	/**
	 * The result is already there, so this never waits.
	 */
	public R await(long time, TimeUnit unit) {
		// The real one blocks until the result comes or the timeout passes.
		return result;
	}
}
