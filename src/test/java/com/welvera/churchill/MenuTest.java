package com.welvera.churchill;

import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.pay.android.IAP;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.welvera.churchill.mediaplayer.GameMusicPlayer;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.screens.CampaignScreen;
import com.welvera.churchill.screens.CreditsScreen;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.InfoScreen;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.screens.RankScreen;
import com.welvera.churchill.screens.RulesScreen;
import com.welvera.churchill.screens.SettingsScreen;
import com.welvera.churchill.screens.StoreScreen;
import com.welvera.churchill.screens.StoryScreen;
import com.welvera.churchill.views.MyDialog;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and the menus it opens (G2, G3, G18, G19), with music and sounds (G20).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** The game's settings as Android keeps them, written before the app starts. */
	static SharedPreferences.Editor stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CS Preferences", 0).edit();
	}

	static String text(Object owner, String label) {
		return GameRunner.<Label>field(owner, label).getText().toString();
	}

	static void tap(GameRunner run, String button) {
		run.tap(GameRunner.<Actor>field(run.screen(), button));
	}

	/** Waits for the screen and draws it, as the screens put their actors on the stage in render(). */
	static <T extends Screen> T open(GameRunner run, Class<T> type) {
		T screen = run.waitFor(type);
		run.frames(2);
		return screen;
	}

	/** The texts of the labels under the actor, in drawing order. */
	static List<String> labels(Actor actor, List<String> into) {
		if (actor instanceof Label) into.add(((Label) actor).getText().toString());
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) labels(child, into);
		}
		return into;
	}

	@Test
	public void homeShowsTheStoredCareerAndOpensEachMenu() {
		stored().putString("user_data", "{careerScore:3500,careerVictory:3}").commit();
		GameRunner run = GameRunner.home();
		HomeScreen home = open(run, HomeScreen.class);
		assertEquals("CAPTAIN", text(home, "lblRankVal"));
		assertEquals("3500", text(home, "lblCarScoreVal"));
		assertEquals("3", text(home, "lblCarVicVal"));

		tap(run, "myBtnRank");
		open(run, RankScreen.class);
		tap(run, "myBtnClose");
		open(run, HomeScreen.class);
		tap(run, "myBtnCampaign");
		open(run, CampaignScreen.class);
		run.tap("CANCEL");
		open(run, HomeScreen.class);
		tap(run, "myBtnSettings");
		open(run, SettingsScreen.class);
		tap(run, "myBtnDone");
		open(run, HomeScreen.class);
		tap(run, "myBtnInfo");
		open(run, InfoScreen.class);
		run.tap("BACK");
		open(run, HomeScreen.class);
		tap(run, "myBtnStore");
		open(run, StoreScreen.class);
		tap(run, "myBtnExit");
		open(run, HomeScreen.class);
	}

	@Test
	public void googlePlayButtonSignsInAndOpensTheBoards() {
		stored().putBoolean("isfirsttime", false).commit();
		GameRunner run = GameRunner.home();
		open(run, HomeScreen.class);
		assertFalse(run.launcher.isSignedIn());

		tap(run, "myBtnGooglePlay");
		assertTrue(run.launcher.isSignedIn());
		assertTrue(run.prefs().getBoolean("isSignedIn", false));
		Intent boards = shadowOf(run.launcher).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", boards.getAction());
	}

	@Test
	public void resumeAppearsOnlyForASavedGameThatHasRun() {
		GameRunner run = GameRunner.home();
		HomeScreen home = open(run, HomeScreen.class);
		assertFalse(GameRunner.<Actor>field(home, "myBtnResume").hasParent());

		// A saved game that has run for 60 s: Resume lays it out again.
		run.board("dealpack_1", 5, "1h 2h -3h", "4c", new String[] {"-5d 6s"}, null);
		tap(run, "btnDone");
		open(run, HomeScreen.class);
		tap(run, "myBtnResume");
		PlayBoardScreen board = open(run, PlayBoardScreen.class);
		run.settle();
		assertEquals(3, board.getDealStack().getCards().size());
		assertEquals(2, board.getGameStacks().get(0).getCards().size());
		assertTrue(board.getPlaySeconds() >= 60);

		// A saved game whose time is 0 keeps Resume hidden.
		com.badlogic.gdx.Preferences prefs = run.prefs();
		prefs.putString(GameState.CURRENT_BOARD_STATE, prefs.getString(GameState.CURRENT_BOARD_STATE)
				.replaceAll("time:\\d+", "time:0"));
		prefs.flush();
		tap(run, "btnDone");
		home = open(run, HomeScreen.class);
		assertTrue(com.welvera.churchill.managers.GameStateManager.getInstance().hasSavedGame());
		assertFalse(GameRunner.<Actor>field(home, "myBtnResume").hasParent());
	}

	@Test
	public void ranksListTheFifteenRanksWithTheirPointsAndWins() {
		GameRunner run = GameRunner.home();
		open(run, HomeScreen.class);
		tap(run, "myBtnRank");
		RankScreen ranks = open(run, RankScreen.class);
		String[][] expected = {
				{"#15", "Prime Minister", "75000 PTS", "14 WINS"},
				{"#14", "Member of Parliament", "50000 PTS", "13 WINS"},
				{"#13", "First Lord of the Admiralty", "40000 PTS", "12 WINS"},
				{"#12", "Field Marshal", "35000 PTS", "11 WINS"},
				{"#11", "General", "30000 PTS", "10 WINS"},
				{"#10", "Lieutenant General", "25000 PTS", "9 WINS"},
				{"#9", "Major General", "20000 PTS", "8 WINS"},
				{"#8", "Brigadier", "15000 PTS", "7 WINS"},
				{"#7", "Colonel", "10000 PTS", "6 WINS"},
				{"#6", "Lieutenant Colonel", "7500 PTS", "5 WINS"},
				{"#5", "Major", "5000 PTS", "4 WINS"},
				{"#4", "Captain", "3000 PTS", "3 WINS"},
				{"#3", "First Lieutenant", "2000 PTS", "2 WINS"},
				{"#2", "Second Lieutenant", "1000 PTS", "1 WINS"},
				{"#1", "Sandhurst Cadet", "0 PTS", "0 WINS"}};
		Table table = GameRunner.field(ranks, "tableRanks");
		assertTrue(GameRunner.<Actor>field(ranks, "scrollPaneRanks").hasParent());
		assertEquals(15, table.getChildren().size);
		for (int i = 0; i < 15; i++) {
			assertEquals(java.util.Arrays.asList(expected[i]), labels(table.getChildren().get(i), new ArrayList<>()));
		}

		// The thresholds shown are the ones a career needs: both reached gives the rank, one short
		// of either gives the rank below.
		Rank.RankID[] ids = Rank.RankID.values();
		for (int i = 1; i < ids.length; i++) {
			Rank rank = new Rank(ids[i]);
			assertEquals(ids[i], new Rank(rank.getMinPoints(), rank.getMinNbWins()).getId());
			assertEquals(ids[i - 1], new Rank(rank.getMinPoints() - 1, rank.getMinNbWins()).getId());
			assertEquals(ids[i - 1], new Rank(rank.getMinPoints(), rank.getMinNbWins() - 1).getId());
		}
	}

	@Test
	public void infoOpensStoryRulesAndCreditsAndComesBack() {
		GameRunner run = GameRunner.home();
		open(run, HomeScreen.class);
		tap(run, "myBtnInfo");
		open(run, InfoScreen.class);
		run.tap("STORY");
		open(run, StoryScreen.class);
		tap(run, "myBtnDone");
		open(run, InfoScreen.class);
		run.tap("CREDITS");
		open(run, CreditsScreen.class);
		run.tap("EXIT");
		open(run, InfoScreen.class);
		run.tap("RULES");
		open(run, RulesScreen.class);
		run.tap("DONE");
		open(run, HomeScreen.class);
	}

	@Test
	public void randomGameDealsTwoFullDecksToPremiumPlayers() {
		stored().putBoolean("all_deals_unlocked", true).commit();
		GameRunner run = GameRunner.home();
		open(run, HomeScreen.class);
		tap(run, "myBtnRandom");
		PlayBoardScreen board = run.waitFor(PlayBoardScreen.class);
		assertTrue(run.frameUntil(() -> !board.isInteractionLocked() && board.getDealStack().getCards().size() == 68, 30000));
		assertEquals("random", run.prefs().getString(GameState.CURRENT_PACK));

		List<Stack> stacks = new ArrayList<>(board.getGameStacks());
		stacks.add(board.getDevilsSixStack());
		stacks.add(board.getDealStack());
		Map<String, Integer> counts = new HashMap<>();
		int laidOut = 0;
		for (Stack stack : stacks) {
			for (CardView view : stack.getCards()) {
				Card card = view.getCard();
				counts.merge(card.getValue() + card.getSuit(), 1, Integer::sum);
			}
			if (stack != board.getDealStack()) laidOut += stack.getCards().size();
		}
		assertEquals(36, laidOut);
		assertEquals(52, counts.size());
		for (int count : counts.values()) assertEquals(2, count);
	}

	@Test
	public void randomGameOffersOthersTheUpgradeThatLeadsToTheStore() {
		GameRunner run = GameRunner.home();
		HomeScreen home = open(run, HomeScreen.class);
		tap(run, "myBtnRandom");
		MyDialog dialog = dialog(run);
		assertTrue(HomeScreen.hasRandomPopupBeenDisplayed);
		run.tap(dialog.getButtonTable().getChildren().get(0));
		assertFalse(dialog.hasParent());
		assertFalse(HomeScreen.hasRandomPopupBeenDisplayed);
		assertTrue(run.screen() == home);

		tap(run, "myBtnRandom");
		run.tap(dialog(run).getButtonTable().getChildren().get(1));
		open(run, StoreScreen.class);

		// Once upgraded, the random game opens.
		IAP.grantForTest("unlock_all_deals");
		tap(run, "myBtnUpgrade");
		tap(run, "myBtnExit");
		open(run, HomeScreen.class);
		tap(run, "myBtnRandom");
		run.waitFor(PlayBoardScreen.class);
	}

	@Test
	public void menuMusicPlaysOnMenusOnlyWhileMusicIsOn() {
		GameRunner run = GameRunner.home();
		open(run, HomeScreen.class);
		assertTrue(menuMusic().isPlaying());
		tap(run, "myBtnRank");
		open(run, RankScreen.class);
		assertTrue(menuMusic().isPlaying());
		tap(run, "myBtnClose");
		open(run, HomeScreen.class);

		// The campaign plays the game's music instead.
		tap(run, "myBtnCampaign");
		open(run, CampaignScreen.class);
		assertFalse(menuMusic().isPlaying());
		assertTrue(gameMusicPlaying());
		run.tap("CANCEL");
		open(run, HomeScreen.class);
		assertTrue(menuMusic().isPlaying());
		assertFalse(gameMusicPlaying());

		// Music off in the settings: silence on the menus and in the campaign.
		tap(run, "myBtnSettings");
		open(run, SettingsScreen.class);
		tap(run, "myBtnToggleMusic");
		assertFalse(run.prefs().getBoolean("music", true));
		tap(run, "myBtnDone");
		open(run, HomeScreen.class);
		assertFalse(menuMusic().isPlaying());
		tap(run, "myBtnInfo");
		open(run, InfoScreen.class);
		assertFalse(menuMusic().isPlaying());
		run.tap("BACK");
		open(run, HomeScreen.class);
		tap(run, "myBtnCampaign");
		open(run, CampaignScreen.class);
		assertFalse(gameMusicPlaying());
	}

	@Test
	public void gameMusicRotatesAndEffectsFollowTheSoundSetting() {
		GameRunner run = GameRunner.home();
		open(run, HomeScreen.class);
		run.board("dealpack_1", 5, "1h 2h", "4c", new String[] {"-5d 6s"}, null);
		Music first = GameRunner.field(GameMusicPlayer.getInstance(), "music0");
		assertTrue(first.isPlaying());
		assertFalse(menuMusic().isPlaying());
		// Each track lasts a second here; when one ends, another one starts.
		assertTrue(run.frameUntil(() -> !first.isPlaying(), 10000));
		run.frames(2);
		assertTrue(gameMusicPlaying());

		SoundPlayer sounds = SoundPlayer.getInstance();
		run.onGlThread(sounds::playUndoSound);
		assertTrue(GameRunner.<Music>field(sounds, "musicUndoSound").isPlaying());

		// Sound off: the effects stay silent.
		tap(run, "btnDone");
		open(run, HomeScreen.class);
		tap(run, "myBtnSettings");
		open(run, SettingsScreen.class);
		tap(run, "myBtnToggleSound");
		assertFalse(run.prefs().getBoolean("sound", true));
		tap(run, "myBtnDone");
		open(run, HomeScreen.class);
		SoundPlayer quiet = SoundPlayer.getInstance();
		run.onGlThread(() -> {
			quiet.setPlayer();
			quiet.playUndoSound();
			quiet.playHintSound();
			quiet.playCardMove(CardMoveSoundType.MANUAL);
		});
		assertFalse(GameRunner.<Music>field(quiet, "musicUndoSound").isPlaying());
		assertFalse(GameRunner.<Music>field(quiet, "musicHintSound").isPlaying());
		assertFalse(GameRunner.<Music>field(quiet, "musicCardMoveSound2").isPlaying());
	}

	private static MenuMusicPlayer menuMusic() {
		return MenuMusicPlayer.getInstance();
	}

	private static boolean gameMusicPlaying() {
		for (int i = 0; i < 6; i++) {
			if (GameRunner.<Music>field(GameMusicPlayer.getInstance(), "music" + i).isPlaying()) return true;
		}
		return false;
	}

	private static MyDialog dialog(GameRunner run) {
		for (Actor actor : run.stage().getActors()) {
			if (actor instanceof MyDialog) return (MyDialog) actor;
		}
		throw new AssertionError("no dialog on " + run.screen());
	}
}
