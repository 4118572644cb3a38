// Stand-in for the Facebook SDK's FacebookSdk: a no-op. Facebook's ad/analytics service is not
// rebuilt here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	/**
	 * The real SDK sets itself up with the given context here.
	 */
	public static void sdkInitialize(Context applicationContext) {
	}
}
