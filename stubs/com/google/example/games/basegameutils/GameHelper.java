// Stand-in for the Play Games sample helper GameHelper (BaseGameUtils): sign-in always succeeds
// for the one local player, with onSignInSucceeded run on Android's main thread; it also holds the
// static career fields AndroidLauncher keeps here. The real Play Games services are not available
// here.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public static final int CLIENT_GAMES = 0x01;

	/** Last career score read from the career leaderboard (written by AndroidLauncher). */
	public static long careerScore;
	/** Last victory count read from the victory leaderboard (written by AndroidLauncher). */
	public static long careerVictory;
	/** Upper-cased name of the highest unlocked rank achievement (written by AndroidLauncher). */
	public static String achievedRank = "";

	private static final String TAG = "GameHelper";

	public interface GameHelperListener {
		/**
		 * Never called in this stub; the real helper calls it when sign-in fails or is cancelled.
		 */
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient client;
	private GameHelperListener listener;
	private boolean debugLog;

	public GameHelper(Activity activity, int clients) {
		// clients is ignored; the real helper adds the requested APIs, such as Games, to the
		// client it builds.
		Context context = activity.getApplicationContext();
		// Any connect, including one the game makes on the client directly, ends in the listener.
		client = new GoogleApiClient(context != null ? context : activity, new Runnable() {
			@Override
			public void run() {
				notifySignedIn();
			}
		});
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not connect: sign-in starts with beginUserInitiatedSignIn.
	 */
	public void onStart(Activity activity) {
		// The real helper connects here when connect-on-start is enabled, as it is by default.
		debug("onStart");
	}

	public void onStop() {
		debug("onStop: disconnecting");
		client.disconnect();
	}

	/**
	 * There is no sign-in resolution activity, so there is no result to handle.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Connects; onSignInSucceeded follows on the main thread, also when already connected.
	 */
	public void beginUserInitiatedSignIn() {
		debug("beginUserInitiatedSignIn");
		if (client.isConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifySignedIn();
				}
			});
		} else {
			client.connect();
		}
	}

	public void signOut() {
		debug("signOut");
		client.disconnect();
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	/**
	 * Runs on the main thread; a sign-out between connect and this call cancels the notice.
	 */
	private void notifySignedIn() {
		if (!client.isConnected())
			return;
		debug("signed in");
		if (listener != null)
			listener.onSignInSucceeded();
	}

	private void debug(String message) {
		if (debugLog)
			Log.d(TAG, message);
	}
}
