// Stand-in for Google Play Games services' Games entry point: its APIs keep the local player's
// scores, achievements and snapshots in memory for the life of the process; the real service is
// not available here.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

	/**
	 * Not final, unlike the real Games fields, so resetForTest can replace them.
	 */
	public static Achievements Achievements = new Achievements();
	public static Leaderboards Leaderboards = new Leaderboards();
	public static Snapshots Snapshots = new Snapshots();
	public static Players Players = new Players();

	private Games() {
	}

	/**
	 * Test-only hook (the game never calls it): forgets every stored score, achievement and
	 * snapshot, since the stores otherwise live as long as the process.
	 */
	public static void resetForTest() {
		Achievements = new Achievements();
		Leaderboards = new Leaderboards();
		Snapshots = new Snapshots();
	}
}
