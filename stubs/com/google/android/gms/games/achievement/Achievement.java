// Stand-in for Google Play Games services' Achievement: one achievement as it stood when loaded;
// the real service is not available here.
package com.google.android.gms.games.achievement;

public class Achievement {

	public static final int STATE_UNLOCKED = 0;
	/**
	 * There is no hidden state, unlike the real STATE_HIDDEN; every achievement loads as unlocked
	 * or revealed.
	 */
	public static final int STATE_REVEALED = 1;

	private final String achievementId;
	private final String name;
	private final int totalSteps;
	private final int state;

	Achievement(String achievementId, String name, int totalSteps, int state) {
		this.achievementId = achievementId;
		this.name = name;
		this.totalSteps = totalSteps;
		this.state = state;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public String getName() {
		return name;
	}

	/**
	 * 0 for a standard (not incremental) achievement.
	 */
	public int getTotalSteps() {
		return totalSteps;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "Achievement{" + achievementId + ", " + name + ", state=" + state + "}";
	}
}
