/*
 * Drives the settings and store screens by tapping named buttons through MenuTest's helpers, and
 * reads the results from preferences, labels, toasts and the card back dealt on a board.
 * backOnTheBoard opens a one-deal board, reads the back's texture path and returns home, so each
 * check of the card back needs the home screen showing first. Purchases go through IAP, whose
 * grants decide whether a tap is refused.
 */
package com.welvera.churchill;

import android.content.Context;
import android.net.ConnectivityManager;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.pay.android.IAP;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.google.android.gms.games.Games;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.screens.SettingsScreen;
import com.welvera.churchill.screens.StoreScreen;
import com.welvera.churchill.views.cards.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.welvera.churchill.MenuTest.stored;
import static com.welvera.churchill.MenuTest.tap;
import static com.welvera.churchill.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * This is exactly the message of IAP's purchase error, so the toast shows that message
	 * verbatim.
	 */
	private static final String REFUSED = "Purchases are not available: Google Play billing is not part of this build.";

	/** The picture a card shows. */
	private static String face(CardView card) {
		// This assumes the card draws a SpriteDrawable whose texture was loaded from a file, and
		// it returns that file's path.
		return ((FileTextureData) ((SpriteDrawable) card.getDrawable()).getSprite().getTexture().getTextureData())
				.getFileHandle().path();
	}

	private static String backOnTheBoard(GameRunner run) {
		// The first card in the deal stack is face down, so its texture is the chosen back.
		PlayBoardScreen board = run.board("dealpack_1", 5, "-1h 2h", "4c", new String[] {"-5d 6s"}, null);
		String back = face(board.getDealStack().getCards().get(0));
		tap(run, "btnDone");
		run.waitFor(HomeScreen.class);
		return back;
	}

	@Test
	public void settingsToggleMusicAndSoundAndPickTheCardBack() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		// Before any choice the board shows back 01.
		assertEquals("cards/cardback_atlas_back_01.png", backOnTheBoard(run));

		tap(run, "myBtnSettings");
		SettingsScreen settings = run.waitFor(SettingsScreen.class);
		Actor music = GameRunner.field(settings, "myBtnToggleMusic");
		// The toggle's x at "on"; switching it off moves it left by its own width.
		float on = music.getX();
		tap(run, "myBtnToggleMusic");
		assertFalse(run.prefs().getBoolean("music", true));
		assertEquals(on - music.getWidth(), music.getX(), 0.01f);
		tap(run, "myBtnToggleMusic");
		assertTrue(run.prefs().getBoolean("music", false));
		assertEquals(on, music.getX(), 0.01f);
		tap(run, "myBtnToggleSound");
		assertFalse(run.prefs().getBoolean("sound", true));
		tap(run, "myBtnRedCard");
		// Red shows as back 03 below, and the Churchill card as back 02.
		assertEquals("red", run.prefs().getString("selectedCard"));
		tap(run, "myBtnDone");
		run.waitFor(HomeScreen.class);
		assertTrue(HomeScreen.isMusicOn);
		assertFalse(HomeScreen.isSoundOn);
		assertEquals("cards/cardback_atlas_back_03.png", backOnTheBoard(run));

		// The settings open on the stored choices.
		tap(run, "myBtnSettings");
		settings = run.waitFor(SettingsScreen.class);
		// Sound was turned off, so its toggle opens at the same "off" position as music had.
		assertEquals(on - music.getWidth(), GameRunner.<Actor>field(settings, "myBtnToggleSound").getX(), 0.01f);
		// Frames pass first so the alpha of the selected card (1) and the others (0.4) has
		// settled.
		run.frames(5);
		assertEquals(1f, GameRunner.<Actor>field(settings, "myBtnRedCard").getColor().a, 0.01f);
		assertEquals(0.4f, GameRunner.<Actor>field(settings, "myBtnBlueCard").getColor().a, 0.01f);
		tap(run, "myBtnChurchillCard");
		tap(run, "myBtnDone");
		run.waitFor(HomeScreen.class);
		assertEquals("cards/cardback_atlas_back_02.png", backOnTheBoard(run));
	}

	@Test
	public void storeSellsOnlyWhatTheStoreGrants() {
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		tap(run, "myBtnStore");
		StoreScreen store = run.waitFor(StoreScreen.class);
		// Both counts start at 10.
		assertEquals("10 undos remaining", text(store, "lblUndosRem"));
		assertEquals("10 hints remaining", text(store, "lblHintsRem"));
		Preferences prefs = run.prefs();

		tap(run, "myBtnUndo15");
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("undos_allowed"));

		IAP.grantForTest("undos_15_pack");
		IAP.grantForTest("hints_100_pack");
		IAP.grantForTest("unlock_all_deals");
		tap(run, "myBtnUndo15");
		tap(run, "myBtnHint100");
		// 25 is the default 10 plus the 15-pack, and 110 is 10 plus the 100-pack.
		assertEquals(25, run.prefs().getInteger("undos_allowed"));
		assertEquals(110, run.prefs().getInteger("hints_allowed"));
		ShadowToast.reset();
		// The 50 hints are not granted, so the tap is refused and the count stays at 110.
		tap(run, "myBtnHint50");
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertEquals(110, run.prefs().getInteger("hints_allowed"));

		// Purchase deals asks for the first pack neither unlocked nor owned, and for none when all are.
		for (int i = 1; i <= 7; i++) prefs.putBoolean("deal_pack_" + i + "_unlocked", true);
		prefs.flush();
		ShadowToast.reset();
		tap(run, "myBtnPurchase");
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		IAP.grantForTest("deal_pack_8");
		ShadowToast.reset();
		tap(run, "myBtnPurchase");
		// A granted purchase shows no toast, and buying a pack does not set all_deals_unlocked;
		// only the upgrade below does.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(run.prefs().getBoolean("all_deals_unlocked", false));
		tap(run, "myBtnUpgrade");
		assertTrue(run.prefs().getBoolean("all_deals_unlocked", false));

		// Back in the app, the counts are read again.
		run.onGlThread(store::resume);
		assertEquals("25 undos remaining", text(store, "lblUndosRem"));
		assertEquals("110 hints remaining", text(store, "lblHintsRem"));
	}

	@Test
	public void restorePurchasesNeedsTheNetworkAndMergesTheCloudSave() {
		// 12 allowed minus 4 used leaves the 8 remaining shown below.
		stored().putBoolean("isfirsttime", false).putInt("undos_allowed", 12).putInt("undos_used", 4)
				.putInt("hints_allowed", 30).commit();
		GameRunner run = GameRunner.home();
		run.waitFor(HomeScreen.class);
		IAP.grantForTest("deal_pack_6");
		IAP.grantForTest("undos_50_pack");
		tap(run, "myBtnStore");
		StoreScreen store = run.waitFor(StoreScreen.class);
		assertEquals("8 undos remaining", text(store, "lblUndosRem"));

		// Offline and signed out: only a toast.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network counts as offline; the online info is kept so it can be put back.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(run, "myBtnRestore");
		assertEquals("No Internet Connection! Check your connection and try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(run.prefs().getBoolean("deal_pack_6_unlocked", false));

		// Online and signed in, with a save from another device in the cloud.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		run.onGlThread(run.launcher::signIn);
		assertTrue(run.frameUntil(run.launcher::isSignedIn, 5000));
		int[] scores = new int[204];
		long[] times = new long[204];
		// The entry at index 3 + 200 comes back under game_score_lose_200 and game_time_lose_200.
		scores[3 + 200] = 3000;
		times[3 + 200] = 90;
		run.launcher.saveGamesData(SaveData.serialize(new SaveData(40, 25, scores, times)));
		// The save completes asynchronously; polling until the cloud holds any snapshot makes the
		// restore below find it.
		assertTrue(run.frameUntil(() -> !GameRunner.<Map<?, ?>>field(Games.Snapshots, "data").isEmpty(), 5000));
		tap(run, "myBtnRestore");
		Preferences prefs = run.prefs();
		// The deal pack is not consumable, so restore unlocks it.
		assertTrue(prefs.getBoolean("deal_pack_6_unlocked", false));
		// Consumables are not restored; more undos in the cloud replace the local ones, fewer hints
		// leave them.
		assertEquals(40, prefs.getInteger("undos_allowed"));
		// undos_used resets to 0, so 40 remain.
		assertEquals(0, prefs.getInteger("undos_used"));
		// The cloud's 25 hints are fewer than the local 30, so 30 stays.
		assertEquals(30, prefs.getInteger("hints_allowed"));
		assertEquals(3000, prefs.getInteger("game_score_lose_200"));
		assertEquals(90, prefs.getLong("game_time_lose_200"));
		assertEquals("40 undos remaining", text(store, "lblUndosRem"));
		assertEquals("30 hints remaining", text(store, "lblHintsRem"));
	}
}
