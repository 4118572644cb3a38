/*
 * Declares the game-facing platform services: signing in and out, scores and achievements, career
 * statistics, saving and reading game data as raw bytes, sign-in and network checks, and showing
 * short toast messages.
 */
package com.welvera.churchill.playservice;

public interface PlayServices {

    public void signIn();
    public void signOut();
    public void rateGame();
    public void submitScore(long score, int scoreLevel);
    public void unlockAchievement(String achievementName);
    public void showScore();
    public void showAchievement();
    public long getCareerScore();
    public long getCareerVictory();
    public String getAchievedRank();
    public String getCurrentPlayer();
    public void openPlayGames();
    public void saveGamesData(byte[] gamesData);
    public byte[] readGamesData();
    public boolean isSignedIn();
    public boolean isNetworkAvailable();
    public void showToast(String message);
    public boolean comparePlayers();

}
