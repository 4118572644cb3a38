// Stand-in for the Facebook SDK's AppEventsLogger: a no-op, nothing is logged. Facebook's
// ad/analytics service is not rebuilt here.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

	private AppEventsLogger() {
	}

	/**
	 * The real logger records an app-activation event here.
	 */
	public static void activateApp(Application application) {
	}
}
