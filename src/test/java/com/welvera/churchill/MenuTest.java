/*
 * Covers the home screen and what its buttons open: each menu and the way back, Google Play
 * sign-in, when Resume shows, the rank table, the random game for premium and other players, and
 * which music and effects play under the settings. Tests write SharedPreferences before launch
 * with stored(), drive the game through GameRunner's taps and waits, and read the screens' private
 * buttons, labels and music by reflection.
 */
package com.welvera.churchill;

import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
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
 * The home screen and the menus it opens, with music and sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** The game's settings as Android keeps them, written before the app starts. */
	static SharedPreferences.Editor stored() {
		// Mode 0 is Context.MODE_PRIVATE; the name matches GameRunner.prefs(), so a commit here
		// before launch is what the game reads when it starts.
		return RuntimeEnvironment.getApplication().getSharedPreferences("CS Preferences", 0).edit();
	}

	static String text(Object owner, String label) {
		return GameRunner.<Label>field(owner, label).getText().toString();
	}

	static void tap(GameRunner run, String button) {
		// button is the name of a private field of the current screen, not an actor name.
		run.tap(GameRunner.<Actor>field(run.screen(), button));
	}

	/** The texts of the labels under the actor, in drawing order. */
	static List<String> labels(Actor actor, List<String> into) {
		// The walk is depth-first, with a group's children in order, so a rank row gives its
		// labels in the order they were added.
		if (actor instanceof Label) into.add(((Label) actor).getText().toString());
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) labels(child, into);
		}
		return into;
	}

	@Test
	public void homeShowsTheStoredCareerAndOpensEachMenu() {
		// libGDX's Json reads unquoted keys. 3500 points with 3 wins reaches Captain (3000 and 3)
		// but not Major (5000 and 4), hence CAPTAIN.
		stored().putString("user_data", "{careerScore:3500,careerVictory:3}").commit();
		GameRunner run = GameRunner.home();
		HomeScreen home = run.waitFor(HomeScreen.class);
		assertEquals("CAPTAIN", text(home, "lblRankVal"));
		assertEquals("3500", text(home, "lblCarScoreVal"));
		assertEquals("3", text(home, "lblCarVicVal"));

		tap(run, "myBtnRank");
		run.waitFor(RankScreen.class);
		tap(run, "myBtnClose");
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnCampaign");
		run.waitFor(CampaignScreen.class);
		run.tap("CANCEL");
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnSettings");
		run.waitFor(SettingsScreen.class);
		tap(run, "myBtnDone");
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnInfo");
		run.waitFor(InfoScreen.class);
		run.tap("BACK");
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnStore");
		run.waitFor(StoreScreen.class);
		tap(run, "myBtnExit");
		run.waitFor(HomeScreen.class);
	}

	@Test
	public void googlePlayButtonSignsInAndOpensTheBoards() {
		stored().putBoolean("isfirsttime", false).commit();
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		assertFalse(run.launcher.isSignedIn());

		tap(run, "myBtnGooglePlay");
		// The single tap signs in, stores isSignedIn and starts the leaderboards activity for a
		// result, which Robolectric records.
		assertTrue(run.launcher.isSignedIn());
		assertTrue(run.prefs().getBoolean("isSignedIn", false));
		Intent boards = shadowOf(run.launcher).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", boards.getAction());
	}

	@Test
	public void resumeIsHiddenWithoutASavedGameOrForOneThatNeverRan() {
		GameRunner run = GameRunner.home();
		HomeScreen home = run.waitFor(HomeScreen.class);
		assertFalse(GameRunner.<Actor>field(home, "myBtnResume").hasParent());

		// A saved game whose time is 0 keeps Resume hidden (GameFlowTest resumes one that ran).
		run.board("dealpack_1", 5, "1h 2h -3h", "4c", new String[] {"-5d 6s"}, null);
		com.badlogic.gdx.Preferences prefs = run.prefs();
		// Rewrites the time in the saved state's JSON, for example time:12 to time:0.
		prefs.putString(GameState.CURRENT_BOARD_STATE, prefs.getString(GameState.CURRENT_BOARD_STATE)
				.replaceAll("time:\\d+", "time:0"));
		prefs.flush();
		tap(run, "btnDone");
		home = run.waitFor(HomeScreen.class);
		// The game is still saved, yet Resume is not put on the stage.
		assertTrue(com.welvera.churchill.managers.GameStateManager.getInstance().hasSavedGame());
		assertFalse(GameRunner.<Actor>field(home, "myBtnResume").hasParent());
	}

	@Test
	public void ranksListTheFifteenRanksWithTheirPointsAndWins() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		// The managed texture count is taken before the rank screen opens and compared after it
		// closes.
		int textures = Texture.getNumManagedTextures();
		tap(run, "myBtnRank");
		RankScreen ranks = run.waitFor(RankScreen.class);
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
		// There is one row per rank, starting at #15; each row's labels are its number, title,
		// points and wins.
		assertEquals(15, table.getChildren().size);
		for (int i = 0; i < 15; i++) {
			assertEquals(java.util.Arrays.asList(expected[i]), labels(table.getChildren().get(i), new ArrayList<>()));
		}
		// Closing it releases every image it loaded, and the home screen loads its own again.
		tap(run, "myBtnClose");
		run.waitFor(HomeScreen.class);
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void infoOpensStoryRulesAndCreditsAndComesBack() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnInfo");
		run.waitFor(InfoScreen.class);
		run.tap("STORY");
		run.waitFor(StoryScreen.class);
		tap(run, "myBtnDone");
		run.waitFor(InfoScreen.class);
		run.tap("CREDITS");
		run.waitFor(CreditsScreen.class);
		run.tap("EXIT");
		run.waitFor(InfoScreen.class);
		run.tap("RULES");
		run.waitFor(RulesScreen.class);
		run.tap("DONE");
		run.waitFor(HomeScreen.class);
	}

	@Test
	public void randomGameDealsTwoFullDecksToPremiumPlayers() {
		stored().putBoolean("all_deals_unlocked", true).commit();
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnRandom");
		PlayBoardScreen board = run.waitFor(PlayBoardScreen.class);
		// Two decks give 104 cards; with 36 laid out, 68 stay in the deal stack once the deal is
		// done.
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
				// Keys such as "12h" are value then suit; 52 keys, each counted twice, mean every
				// card of a deck appears exactly twice.
				counts.merge(card.getValue() + card.getSuit(), 1, Integer::sum);
			}
			// Laid out means the columns and the devil's six; the deal stack holds the rest.
			if (stack != board.getDealStack()) laidOut += stack.getCards().size();
		}
		assertEquals(36, laidOut);
		assertEquals(52, counts.size());
		for (int count : counts.values()) assertEquals(2, count);
	}

	@Test
	public void randomGameOffersOthersTheUpgradeThatLeadsToTheStore() {
		GameRunner run = GameRunner.home();
		HomeScreen home = run.waitFor(HomeScreen.class);
		tap(run, "myBtnRandom");
		MyDialog dialog = dialog(run);
		// The flag is set while the upgrade popup is up and cleared when its first button closes
		// it, leaving the home screen in place.
		assertTrue(HomeScreen.hasRandomPopupBeenDisplayed);
		run.tap(dialog.getButtonTable().getChildren().get(0));
		assertFalse(dialog.hasParent());
		assertFalse(HomeScreen.hasRandomPopupBeenDisplayed);
		assertTrue(run.screen() == home);

		tap(run, "myBtnRandom");
		// The second button leads to the store.
		run.tap(dialog(run).getButtonTable().getChildren().get(1));
		run.waitFor(StoreScreen.class);

		// Once upgraded, the random game opens.
		IAP.grantForTest("unlock_all_deals");
		tap(run, "myBtnUpgrade");
		tap(run, "myBtnExit");
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnRandom");
		run.waitFor(PlayBoardScreen.class);
	}

	@Test
	public void menuMusicPlaysOnMenusOnlyWhileMusicIsOn() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		assertTrue(menuMusic().isPlaying());
		tap(run, "myBtnRank");
		run.waitFor(RankScreen.class);
		assertTrue(menuMusic().isPlaying());
		tap(run, "myBtnClose");
		run.waitFor(HomeScreen.class);

		// The campaign plays the game's music instead.
		tap(run, "myBtnCampaign");
		run.waitFor(CampaignScreen.class);
		assertFalse(menuMusic().isPlaying());
		assertTrue(gameMusicPlaying());
		run.tap("CANCEL");
		run.waitFor(HomeScreen.class);
		assertTrue(menuMusic().isPlaying());
		assertFalse(gameMusicPlaying());

		// Music off in the settings: silence on the menus and in the campaign.
		tap(run, "myBtnSettings");
		run.waitFor(SettingsScreen.class);
		// One tap turns music off, and this is saved as music=false.
		tap(run, "myBtnToggleMusic");
		assertFalse(run.prefs().getBoolean("music", true));
		tap(run, "myBtnDone");
		run.waitFor(HomeScreen.class);
		assertFalse(menuMusic().isPlaying());
		tap(run, "myBtnInfo");
		run.waitFor(InfoScreen.class);
		assertFalse(menuMusic().isPlaying());
		run.tap("BACK");
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnCampaign");
		run.waitFor(CampaignScreen.class);
		assertFalse(gameMusicPlaying());
	}

	@Test
	public void gameMusicRotatesAndEffectsFollowTheSoundSetting() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		run.board("dealpack_1", 5, "1h 2h", "4c", new String[] {"-5d 6s"}, null);
		// music0 is the first game track; on the board it plays while the menu music stays silent.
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
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnSettings");
		run.waitFor(SettingsScreen.class);
		tap(run, "myBtnToggleSound");
		assertFalse(run.prefs().getBoolean("sound", true));
		tap(run, "myBtnDone");
		run.waitFor(HomeScreen.class);
		SoundPlayer quiet = SoundPlayer.getInstance();
		run.onGlThread(() -> {
			// setPlayer runs before the effects, here with sound off, so none of the three effects
			// starts.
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
		// Tracks music0 to music5 are checked, and any one playing counts.
		for (int i = 0; i < 6; i++) {
			if (GameRunner.<Music>field(GameMusicPlayer.getInstance(), "music" + i).isPlaying()) return true;
		}
		return false;
	}

	private static MyDialog dialog(GameRunner run) {
		for (Actor actor : run.stage().getActors()) {
			// Only the input stage's top-level actors are searched, so the first MyDialog among
			// them is returned.
			if (actor instanceof MyDialog) return (MyDialog) actor;
		}
		throw new AssertionError("no dialog on " + run.screen());
	}
}
