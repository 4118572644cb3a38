// Stand-in for Google Play Games services' AchievementBuffer: a plain list of loaded achievements;
// the real service is not available here.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no getCount, unlike the real buffer, so callers can only iterate or get by position.
 */
public class AchievementBuffer implements Iterable<Achievement> {

	private final List<Achievement> achievements;

	AchievementBuffer(List<Achievement> achievements) {
		this.achievements = new ArrayList<>(achievements);
	}

	public Achievement get(int position) {
		return achievements.get(position);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return achievements.iterator();
	}

	/**
	 * Empties the buffer; it must not be read afterwards.
	 */
	public void release() {
		achievements.clear();
	}
}
