/*
 * Checks a fresh start: the screens shown in order from launch to the home screen, the career a
 * new player sees there, and that SKIP leaves the intro video.
 */
package com.welvera.churchill;

import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.IntroVideoScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start: AndroidLauncher starts the game, which passes the splash
 * screen and the intro video and shows the home screen with the player's career.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchReachesTheHomeScreen() {
		GameRunner run = GameRunner.launch();
		HomeScreen home = run.waitFor(HomeScreen.class);
		run.frames(2);

		String rank = GameRunner.<com.welvera.churchill.views.MyLabel>field(home, "lblRankVal").getText().toString();
		String score = GameRunner.<com.welvera.churchill.views.MyLabel>field(home, "lblCarScoreVal").getText().toString();
		String victories = GameRunner.<com.welvera.churchill.views.MyLabel>field(home, "lblCarVicVal").getText().toString();
		System.out.println("Screens: " + String.join(" -> ", run.screens));
		System.out.println("Rank: " + rank + ", career score: " + score + ", victories: " + victories);

		// noteScreen drops repeats, so this is the full list of distinct screens in order.
		assertEquals(java.util.Arrays.asList("SplashScreen", "IntroVideoScreen", "HomeScreen"), run.screens);
		// A new player has 0 points and no wins, the lowest rank in RankScreen's table.
		assertEquals("SANDHURST CADET", rank);
		assertEquals("0", score);
		assertEquals("0", victories);
	}

	@Test
	public void skipEndsTheIntroVideo() {
		GameRunner run = GameRunner.launch();
		run.waitFor(IntroVideoScreen.class);
		run.tap("SKIP");
		// One more frame after tap's own is drawn before the screen is checked.
		run.frame();
		assertTrue(run.screen() instanceof HomeScreen);
	}
}
