/*
 * Maps a player's total points and games won to a rank title, and supplies the per-move and
 * time-based point values used in scoring. Every member is static, so callers use the class
 * without creating an instance.
 */
package com.welvera.churchill.managers.helper;

public class ScoreRuleManager {
	
	private static int pointsForWin = 25;
	private static int pointsForDevilsMove = 5;
	private static int pointsForColumnMove = 1;
	
	/**
	 * Logic falls through to final english rank, based on the values below.
	 */
	public static String calculateRank(int totalPoints, int gamesWon) {
		// Every check runs in turn and each one met overwrites the title, so the last one met
		// wins. Both thresholds must hold: 6000 points with 2 wins stops at First Lieutenant,
		// because Captain needs more than 2 wins.
		String englishRank = "Sandhurst Cadet";
		if (totalPoints >= 1000 && gamesWon > 0) {
			englishRank = "Second Lieutenant";
		}
		if (totalPoints >= 2000 && gamesWon > 1) {
			englishRank = "First Lieutenant";
		} 		
		if (totalPoints >= 3000 && gamesWon > 2) {
			englishRank = "Captain";
		}
		if (totalPoints >= 5000 && gamesWon > 3) {
			englishRank = "Major";
		}
		if (totalPoints >= 7500 && gamesWon > 4) {
			englishRank = "Lieutenant Colonel";
		}
		if (totalPoints >= 10000 && gamesWon > 5) {
			englishRank = "Colonel";
		} 
		if (totalPoints >= 15000 && gamesWon > 6) {
			englishRank = "Brigadier";
		} 
		if (totalPoints >= 20000 && gamesWon > 7) {
			englishRank = "Major General";
		} 
		if (totalPoints >= 25000 && gamesWon > 8) {
			englishRank = "Lieutenant General";
		} 
		if (totalPoints >= 30000 && gamesWon > 9) {
			englishRank = "General";
		} 
		if (totalPoints >= 35000 && gamesWon > 10) {
			englishRank = "Field Marshal";
		} 
		if (totalPoints >= 40000 && gamesWon > 11) {
			englishRank = "First Lord of the Admiralty";
		} 
		if (totalPoints >= 50000 && gamesWon > 12) {
			englishRank = "Member of Parliament";
		} 
		if (totalPoints >= 75000 && gamesWon > 13) {
			englishRank = "Prime Minister";
		}
		return englishRank;
	}
	
	public static int getPointsForWin() {
		return pointsForWin;
	}
	public static int getPointsForDevilsMove() {
		return pointsForDevilsMove;
	}
	public static int getPointsForColumnMove() {
		return pointsForColumnMove;
	}
	
	/**
	 * Time bonus will only apply if the game takes longer than 2 minutes.
	 */
	public static int getPointsForTimeBonus(long elapsedTime) {
		int timeBonus = 0;		
		// Integer division happens before the cast, so 185 becomes 3, and any value below 180
		// gives at most 2, which earns no bonus.
		double totalMinutes = (double)(elapsedTime/60);
		
		if (totalMinutes > 2) {
			int top_end = 200;
			double factor = 1.85;
			// The minutes past two, raised to 1.85, are subtracted from 200. Three minutes gives
			// 199, 10 gives 154 and 19 gives 12. From 20 minutes on the result is negative and is
			// clamped to 0.
			double m = totalMinutes - 2;
			double r = top_end - Math.pow(m, factor);			
			timeBonus = (int)Math.max(0, Math.ceil(r));	
		}
		
		return timeBonus;
	}

}
