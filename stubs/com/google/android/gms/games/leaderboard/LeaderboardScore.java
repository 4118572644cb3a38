// Stand-in for Google Play Games services' LeaderboardScore: the local player's best score on a
// board; the real service is not available here.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

	private final long rawScore;

	LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}

	@Override
	public String toString() {
		return String.valueOf(rawScore);
	}
}
