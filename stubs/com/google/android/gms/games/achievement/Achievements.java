// Stand-in for Google Play Games services' Achievements API: keeps the local player's steps and
// unlocks per achievement id in memory; the real service is not available here.
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.welvera.churchill.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Achievements {

	/**
	 * The achievements the game defines, in rank order (index i is the rank of ordinal i + 1, as
	 * AndroidLauncher.getRankFromGMS walks them), then victory 200. Names are the Rank names, and
	 * total steps are what AndroidLauncher.unlockAchievement increments; victory 200 is a standard
	 * achievement that is only unlocked.
	 */
	private static final int[] IDS = {
		R.string.achievement_second_lieutenant, R.string.achievement_first_lieutenant,
		R.string.achievement_captain, R.string.achievement_major,
		R.string.achievement_lieutenant_colonel, R.string.achievement_colonel,
		R.string.achievement_brigadier, R.string.achievement_major_general,
		R.string.achievement_lieutenant_general, R.string.achievement_general,
		R.string.achievement_field_marshal, R.string.achievement_first_lord_of_the_admiralty,
		R.string.achievement_member_of_parliament, R.string.achievement_prime_minister,
		R.string.achievement_victory_200
	};
	private static final String[] NAMES = {
		"Second Lieutenant", "First Lieutenant", "Captain", "Major", "Lieutenant Colonel",
		"Colonel", "Brigadier", "Major General", "Lieutenant General", "General", "Field Marshal",
		"First Lord of the Admiralty", "Member of Parliament", "Prime Minister", "Victory 200"
	};
	private static final int[] TOTAL_STEPS = {2, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0};

	public static final class LoadAchievementsResult implements Result {

		private final Status status;
		private final AchievementBuffer achievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			this.status = status;
			this.achievements = achievements;
		}

		public AchievementBuffer getAchievements() {
			return achievements;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	private final Map<String, Integer> steps = new HashMap<>();
	private final Set<String> unlocked = new HashSet<>();

	/**
	 * Every defined achievement, in rank order, as it stands now; an empty buffer when signed out.
	 */
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		// forceReload is ignored; the real API uses it to bypass its cache and fetch from the
		// server.
		List<Achievement> list = new ArrayList<>();
		if (!isConnected(client))
			return new PendingResult<>(new LoadAchievementsResult(notConnected(), new AchievementBuffer(list)));

		Context context = client.getContext();
		for (int i = 0; i < IDS.length; i++) {
			String id = context.getString(IDS[i]);
			Integer done = steps.get(id);
			boolean isUnlocked = unlocked.contains(id)
					|| (TOTAL_STEPS[i] > 0 && done != null && done >= TOTAL_STEPS[i]);
			list.add(new Achievement(id, NAMES[i], TOTAL_STEPS[i],
					isUnlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
		}
		return new PendingResult<>(new LoadAchievementsResult(ok(), new AchievementBuffer(list)));
	}

	public synchronized PendingResult<Status> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		if (!isConnected(client))
			return new PendingResult<>(notConnected());
		Integer done = steps.get(id);
		// Any id and count is taken; the real API rejects unknown or non-incremental achievements
		// and stops counting at the total.
		steps.put(id, (done == null ? 0 : done) + numSteps);
		return new PendingResult<>(ok());
	}

	public synchronized PendingResult<Status> unlockImmediate(GoogleApiClient client, String id) {
		if (!isConnected(client))
			return new PendingResult<>(notConnected());
		unlocked.add(id);
		return new PendingResult<>(ok());
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		// The real intent opens the Play Games achievements screen; this one holds only an action.
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	private static boolean isConnected(GoogleApiClient client) {
		return client != null && client.isConnected();
	}

	private static Status ok() {
		return new Status(GamesStatusCodes.STATUS_OK);
	}

	private static Status notConnected() {
		return new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
	}
}
