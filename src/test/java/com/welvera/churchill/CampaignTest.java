/*
 * Starts the app from home with seeded preferences, store grants and cloud saves, then walks the
 * campaign screen: trials, deal packs, purchases, restore, and Cancel back to a board. The helpers
 * chain together. campaign() opens the screen, and pickPack() opens a pack and waits for its
 * labels or a store toast. deals() reads those labels back, and assertDealtFrom() checks the board
 * a pick leads to against the pack's JSON file. Labels are found by their text on the stage, so
 * deal numbers and best-score strings are what the assertions compare.
 */
package com.welvera.churchill;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.pay.android.IAP;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.android.gms.games.Games;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.screens.CampaignScreen;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.screens.SagaScreen;
import com.welvera.churchill.screens.StartGameVideoScreen;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welvera.churchill.MenuTest.stored;
import static com.welvera.churchill.MenuTest.tap;
import static com.welvera.churchill.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The campaign and starting a trial or a deal from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

	/**
	 * The toast shown when the store refuses a purchase, for packs and for the upgrade alike.
	 */
	private static final String REFUSED = "Purchases are not available: Google Play billing is not part of this build.";

	private static CampaignScreen campaign(GameRunner run) {
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnCampaign");
		return run.waitFor(CampaignScreen.class);
	}

	/** Taps a pack button and waits for its deals or for the purchase it starts. */
	private static void pickPack(GameRunner run, int pack) {
		// The toast is cleared first so an earlier one can't end the wait at once.
		ShadowToast.reset();
		run.tap("MyBtn" + pack);
		// Pack n starts at deal n * 25 - 24, so 26 for pack 2. The wait's result is not checked
		// here, so callers assert what appeared.
		run.frameUntil(() -> run.has(String.valueOf(pack * 25 - 24)) || ShadowToast.getTextOfLatestToast() != null, 5000);
	}

	/** The open pack's deal numbers followed by their best scores and times. */
	private static List<String> deals(GameRunner run, int first) {
		// Takes every label text on the stage in order. From the pack's first deal number come 25
		// deal numbers, then 25 score labels, so index 25 + k is the score of deal first + k.
		List<String> labels = MenuTest.labels(run.stage().getRoot(), new ArrayList<>());
		int start = labels.indexOf(String.valueOf(first));
		return labels.subList(start, start + 50);
	}

	private static String path(Texture texture) {
		// Works only for a texture loaded from a file, whose data is FileTextureData.
		return ((FileTextureData) texture.getTextureData()).getFileHandle().path();
	}

	/** Waits for the board from the campaign's pick and checks it was dealt from that deal of the pack's file. */
	private static void assertDealtFrom(GameRunner run, String pack, String number) {
		PlayBoardScreen board = run.waitFor(PlayBoardScreen.class);
		// Waits up to 30 seconds of frames for the deal to finish, with 68 cards left in the deck.
		assertTrue(run.frameUntil(() -> !board.isInteractionLocked() && board.getDealStack().getCards().size() == 68, 30000));
		JsonValue cards = null;
		// Picks the deal whose gamenumber matches, such as "030"; if several matched, the last
		// would win.
		for (JsonValue deal : new JsonReader().parse(Gdx.files.internal("dealpacks/" + pack + ".json"))) {
			if (deal.getString("gamenumber").equals(number)) cards = deal.get("cards");
		}
		assertNotNull(cards);
		List<Stack> stacks = new ArrayList<>(board.getGameStacks());
		stacks.add(board.getDevilsSixStack());
		stacks.add(board.getDealStack());
		// Ids run from 0 to 103, one per position in the file's cards; seen catches a card laid
		// out twice.
		boolean[] seen = new boolean[104];
		int count = 0;
		for (Stack stack : stacks) {
			for (CardView view : stack.getCards()) {
				Card card = view.getCard();
				assertEquals(cards.getString(card.getId()), card.getValue() + card.getSuit());
				assertFalse(seen[card.getId()]);
				seen[card.getId()] = true;
				count++;
				// The deck keeps the file's first 68 cards; the last 36 are laid out.
				assertEquals(stack == board.getDealStack(), card.getId() < 68);
			}
		}
		assertEquals(104, count);
		// Of the 36 cards laid out, six are in the devil's six and the rest in the columns.
		assertEquals(6, board.getDevilsSixStack().getCards().size());
	}

	@Test
	public void trialStartsWithTheRankSagaAndTheVideoOnItsDeal() {
		// Seeded before launch, so the game starts with 3500 career points and three wins, and the
		// saga shown is the captain's.
		stored().putString("user_data", "{careerScore:3500,careerVictory:3}").commit();
		GameRunner run = GameRunner.home();
		CampaignScreen campaign = campaign(run);
		run.tap(GameRunner.<Actor>field(campaign, "myBtnMedium"));
		SagaScreen saga = run.waitFor(SagaScreen.class);
		assertEquals("saga4_captain.jpg", path(GameRunner.field(saga, "textureSaga")));
		run.waitFor(StartGameVideoScreen.class);
		assertDealtFrom(run, "trial_medium", "000");
		assertEquals("trial_medium", run.prefs().getString(GameState.CURRENT_PACK));
		// The medium trial is stored as game number -2; the easy trial's best-score keys use -1.
		assertEquals(-2, run.prefs().getInteger(GameState.CURRENT_GAME_NUMBER));
		// Lists every screen the app has set, from the splash on.
		assertEquals(java.util.Arrays.asList("SplashScreen", "IntroVideoScreen", "HomeScreen", "CampaignScreen",
				"SagaScreen", "StartGameVideoScreen", "PlayBoardScreen"), run.screens);
	}

	@Test
	public void unlockedPackListsItsDealsWithBestScoresAndStartsThePickedOne() {
		// Deal 30 has only a lose entry, deal 31 only a win entry and deal 32 both, so the list
		// shows how each kind is read.
		stored().putBoolean("deal_pack_2_unlocked", true)
				.putInt("game_score_lose_30", 1500).putLong("game_time_lose_30", 125)
				.putInt("game_score_win_31", 900).putLong("game_time_win_31", 3725)
				.putInt("game_score_lose_32", 700).putLong("game_time_lose_32", 70)
				.putInt("game_score_win_32", 400).putLong("game_time_win_32", 40).commit();
		GameRunner run = GameRunner.home();
		campaign(run);
		pickPack(run, 2);
		List<String> deals = deals(run, 26);
		assertEquals("50", deals.get(24));
		// 125 seconds reads 00:02:05 and 3725 reads 01:02:05. Deal 32 shows 700 and its 70 seconds
		// rather than the win entry's 400. Deal 33 has no entry and shows dashes.
		assertEquals("1500pts\n00:02:05", deals.get(25 + 4));
		assertEquals("900pts\n01:02:05", deals.get(25 + 5));
		assertEquals("700pts\n00:01:10", deals.get(25 + 6));
		assertEquals("--\n--", deals.get(25 + 7));

		// Picking deal 30 goes through the saga to a board dealt from entry "030" of dealpack_2.
		run.tap("MyBtn30");
		run.waitFor(SagaScreen.class);
		assertDealtFrom(run, "dealpack_2", "030");
	}

	@Test
	public void campaignShowsTrialBestsAndOpensOnlyPacksThatArePaidFor() {
		// The easy trial's best is under a lose key and the medium trial's under a win key; both
		// show as score and hours:minutes:seconds.
		stored().putInt("game_score_lose_-1", 1200).putLong("game_time_lose_-1", 3725)
				.putInt("game_score_win_-2", 800).putLong("game_time_win_-2", 65).commit();
		GameRunner run = GameRunner.home();
		// Granted before the campaign opens, so the store reports pack 3 as owned.
		IAP.grantForTest("deal_pack_3");
		CampaignScreen campaign = campaign(run);
		assertEquals("1200pts\n01:02:05", text(campaign, "mylblEasyVal"));
		assertEquals("800pts\n00:01:05", text(campaign, "myLblMediumVal"));
		assertEquals("--\n--", text(campaign, "myLblHardVal"));

		// An unpaid pack starts a purchase, which the store refuses; its deals stay hidden.
		pickPack(run, 1);
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertFalse(run.has("1"));
		// A pack the store says is owned opens.
		pickPack(run, 3);
		assertTrue(run.has("51"));
		assertTrue(run.has("75"));
		// The trials take the place of the pack's deals.
		run.tap(GameRunner.<Actor>field(campaign, "myBtnTrials"));
		assertFalse(run.has("51"));

		// Upgrade asks the store for everything, and is refused too.
		ShadowToast.reset();
		run.tap(GameRunner.<Actor>field(campaign, "myBtnUpgrade"));
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertFalse(run.prefs().getBoolean("all_deals_unlocked", false));
	}

	@Test
	public void restorePurchasesUnlocksOwnedPacksAndMergesTheCloudSave() {
		stored().putInt("hints_allowed", 20).commit();
		GameRunner run = GameRunner.home();
		CampaignScreen campaign = campaign(run);
		IAP.grantForTest("deal_pack_4");
		IAP.grantForTest("unlock_all_deals");
		// The first start signs in to Play Games; the cloud holds a save from another device.
		assertTrue(run.frameUntil(run.launcher::isSignedIn, 5000));
		// Two arrays of the cloud save's size, empty except for two entries. Index 2 comes back as
		// the easy trial's best, and index 3 + 60 as the best for deal 60, the tenth deal of pack
		// 3.
		int[] scores = new int[204];
		long[] times = new long[204];
		scores[2] = 2222;
		times[2] = 61;
		scores[3 + 60] = 1234;
		times[3 + 60] = 600;
		run.launcher.saveGamesData(SaveData.serialize(new SaveData(40, 5, scores, times)));
		// Waits until the snapshot store holds the save, so the restore has something to merge.
		assertTrue(run.frameUntil(() -> !GameRunner.<Map<?, ?>>field(Games.Snapshots, "data").isEmpty(), 5000));

		// Restore unlocks what the store grants and merges the cloud save into the preferences.
		run.tap("RESTORE PURCHASES");
		com.badlogic.gdx.Preferences prefs = run.prefs();
		assertTrue(prefs.getBoolean("deal_pack_4_unlocked", false));
		assertTrue(prefs.getBoolean("all_deals_unlocked", false));
		// More undos in the cloud replace the local ones; fewer hints leave them.
		assertEquals(40, prefs.getInteger("undos_allowed"));
		assertEquals(0, prefs.getInteger("undos_used"));
		assertEquals(20, prefs.getInteger("hints_allowed"));
		// Cloud bests fill the empty local ones, and the campaign label updates at once.
		assertEquals(2222, prefs.getInteger("game_score_lose_-1"));
		assertEquals("2222pts\n00:01:01", text(campaign, "mylblEasyVal"));
		pickPack(run, 3);
		// Deal 60 is index 9 counting from deal 51.
		assertEquals("1234pts\n00:10:00", deals(run, 51).get(25 + 9));
	}

	@Test
	public void cancelGoesBackToTheBoardItWasOpenedFrom() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		// The deck holds three cards, so its count afterwards shows the same board came back.
		run.board("dealpack_1", 5, "1h 2h -3h", "4c", new String[] {"-5d 6s"}, null);
		tap(run, "changeDeal");
		run.waitFor(CampaignScreen.class);
		run.tap("CANCEL");
		PlayBoardScreen board = run.waitFor(PlayBoardScreen.class);
		run.settle();
		assertEquals(3, board.getDealStack().getCards().size());
		assertEquals("dealpack_1", run.prefs().getString(GameState.CURRENT_PACK));

		// With no saved game to go back to, Cancel goes home.
		tap(run, "changeDeal");
		run.waitFor(CampaignScreen.class);
		// Finishing the game on the GL thread leaves no saved game to go back to.
		run.onGlThread(() -> GameStateManager.getInstance().finishCompleteGame());
		run.tap("CANCEL");
		run.waitFor(HomeScreen.class);
	}
}
