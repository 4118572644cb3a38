// Stand-in for Google Play Games services' Leaderboards API: keeps the local player's best
// (highest) submitted score per board id in memory; the real service is not available here.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

	public static final class LoadPlayerScoreResult implements Result {

		private final Status status;
		private final LeaderboardScore score;

		LoadPlayerScoreResult(Status status, LeaderboardScore score) {
			this.status = status;
			this.score = score;
		}

		/**
		 * Null when the player has no entry on the board.
		 */
		public LeaderboardScore getScore() {
			return score;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public String toString() {
			return "LoadPlayerScoreResult{" + status + ", score=" + score + "}";
		}
	}

	private final Map<String, Long> best = new HashMap<>();

	/**
	 * Every time span and collection answers with the same all-time best.
	 */
	public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		if (!isConnected(client))
			return new PendingResult<>(new LoadPlayerScoreResult(
					new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
		// Real boards keep daily, weekly and all-time bests apart.
		Long score = best.get(leaderboardId);
		return new PendingResult<>(new LoadPlayerScoreResult(new Status(GamesStatusCodes.STATUS_OK),
				score == null ? null : new LeaderboardScore(score)));
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		submitScoreImmediate(client, leaderboardId, score);
	}

	/**
	 * A score lower than the board's best is accepted but changes nothing.
	 */
	public synchronized PendingResult<Status> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		if (!isConnected(client))
			return new PendingResult<>(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED));
		Long old = best.get(leaderboardId);
		// Higher always wins here, while a real board can be set to rank lower scores better.
		if (old == null || score > old)
			best.put(leaderboardId, score);
		return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		// The real intent opens the Play Games leaderboards screen; this one holds only an action.
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	private static boolean isConnected(GoogleApiClient client) {
		return client != null && client.isConnected();
	}
}
