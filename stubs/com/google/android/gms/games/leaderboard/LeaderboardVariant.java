// Stand-in for Google Play Games services' LeaderboardVariant constants; the in-memory
// leaderboards keep one all-time public score per board. The real service is not available here.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {

	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;

	private LeaderboardVariant() {
	}
}
