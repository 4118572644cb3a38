/*
 * Lays out a small board, plays a move or two, then goes through the menu, dialogs and buttons. It
 * checks what each way out does to the saved game, the best scores, the cloud save and the screen
 * that follows. Private fields such as buttons and the dialog list are read with GameRunner.field.
 * Waits run frames until a screen appears or a condition holds. The ace going home is worth 1
 * point. ids() records every card's stack, which shows whether a replay or a resume brings back
 * the same layout.
 */
package com.welvera.churchill;

import android.content.Intent;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.screens.CampaignScreen;
import com.welvera.churchill.screens.GameOverScreen;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.screens.RulesScreen;
import com.welvera.churchill.screens.ShareScreen;
import com.welvera.churchill.views.MyDialog;
import com.welvera.churchill.views.TipsView;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Surrender, replay, change deal and Done, resume and tips, as the board joins
 * them to the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	/** A board where the ace of clubs can go home and the nine of spades onto the ten of hearts. */
	private static PlayBoardScreen board(GameRunner run) {
		return run.board("dealpack_1", 5, "-3d -4d", "2s", new String[] {"1c", "-5c 9s", "10h"}, null);
	}

	private static Actor button(PlayBoardScreen board, int dialog, int index) {
		// Dialogs are indexed in the order they opened; index picks a button from that dialog's
		// button table.
		List<MyDialog> dialogs = GameRunner.field(board, "dialogs");
		return dialogs.get(dialog).getButtonTable().getChildren().get(index);
	}

	@Test
	public void surrenderSavesTheLossSharesAndEndsAtHome() throws Exception {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = board(run);
		run.doubleTap(board.getGameStacks().get(0).getLastCard());
		run.openMenu(board);
		run.tap(GameRunner.<Actor>field(board, "myBtnSurrender"));
		// Button 1 confirms the surrender; button 0 cancels, as surrenderCancelKeepsPlaying shows.
		run.tap(button(board, 0, 1));

		ShareScreen share = run.waitFor(ShareScreen.class);
		// The game of deal 5 is saved with its 1 point under game_score_win_5, and no saved game
		// is left to resume.
		assertEquals(1, run.prefs().getInteger("game_score_win_5", 0));
		assertFalse(GameStateManager.getInstance().hasSavedGame());
		assertEquals("1PTS", GameRunner.<com.welvera.churchill.views.MyLabel>field(share, "myLblPoints").getText().toString());

		run.tap("SHARE");
		// Sharing starts an activity; the wait allows up to 10 seconds of frames for it.
		assertTrue(run.frameUntil(() -> shadowOf(run.launcher).peekNextStartedActivity() != null, 10000));
		Intent sent = shadowOf(run.launcher).getNextStartedActivity();
		assertEquals("content://com.welvera.churchill.provider/myscore.png", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("1 points in Deal 005"));
		assertTrue(run.launcher.getFileStreamPath("myscore.png").length() > 0);
		// The image is the score modal as the screen shows it: at 1280x720, half its world size.
		Actor logo = GameRunner.field(share, "imShareLogo");
		byte[] png = Files.readAllBytes(run.launcher.getFileStreamPath("myscore.png").toPath());
		// A PNG starts with 8 signature bytes and then the IHDR chunk's length and type, so bytes
		// 16 to 19 hold the width, read big-endian as ByteBuffer does by default.
		assertEquals((logo.getWidth() - 60) / 2, ByteBuffer.wrap(png).getInt(16), 1);

		// A pause and resume while frames are drawn must leave the share screen working for NEXT.
		run.whileDrawing(() -> run.controller.pause().resume());
		run.tap("NEXT");
		GameOverScreen over = run.waitFor(GameOverScreen.class);
		run.tap(GameRunner.<Actor>field(over, "myBtnMenu"));
		run.waitFor(HomeScreen.class);
	}

	@Test
	public void dealingAnotherGameSavesTheLossOfTheUnfinishedOne() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = board(run);
		run.doubleTap(board.getGameStacks().get(0).getLastCard());
		// Deals the hard trial, game number -3, over the unfinished game.
		run.deal("trial_hard", -3);
		assertEquals(1, run.prefs().getInteger("game_score_win_5", 0));
		// The unfinished game's point and play time, at least 60 seconds, are saved as its best,
		// and the new game starts at 0.
		assertTrue(run.prefs().getLong("game_time_win_5", 0) >= 60);
		assertEquals(0, GameStateManager.getInstance().getPoints());
	}

	@Test
	public void surrenderCancelKeepsPlaying() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = board(run);
		run.openMenu(board);
		run.tap(GameRunner.<Actor>field(board, "myBtnSurrender"));
		run.tap(button(board, 0, 0));
		run.frames(5);
		// Cancel closes the dialog and keeps both the board and its saved game.
		assertTrue(GameRunner.<List<?>>field(board, "dialogs").isEmpty());
		assertTrue(run.screen() == board);
		assertTrue(GameStateManager.getInstance().hasSavedGame());
	}

	@Test
	public void replayDealsTheSameCardsAgainAndChangeDealOpensTheCampaign() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = run.deal("dealpack_1", 5);
		// The card ids as laid out, before any move.
		List<Integer> dealt = ids(board);

		run.openMenu(board);
		run.tap(GameRunner.<Actor>field(board, "myBtnReplay"));
		// Replay sets a new board screen, which deals the same ids into the same stacks, with
		// points back at 0.
		assertTrue(run.frameUntil(() -> run.screen() != board, 5000));
		PlayBoardScreen again = (PlayBoardScreen) run.screen();
		assertTrue(run.frameUntil(() -> again.getDealStack().getCards().size() == 68 && !again.isInteractionLocked(), 30000));
		assertEquals(dealt, ids(again));
		assertEquals(0, GameStateManager.getInstance().getPoints());

		run.tap(GameRunner.<Actor>field(again, "changeDeal"));
		run.waitFor(CampaignScreen.class);
	}

	/**
	 * Collects card ids per stack: columns, then the devil's six, then the deck. Each stack ends
	 * with -1, so a card that moved between neighbouring stacks still changes the list.
	 */
	private static List<Integer> ids(PlayBoardScreen board) {
		List<Integer> ids = new ArrayList<>();
		List<Stack> stacks = new ArrayList<>(board.getGameStacks());
		stacks.add(board.getDevilsSixStack());
		stacks.add(board.getDealStack());
		for (Stack stack : stacks) {
			for (CardView card : stack.getCards()) {
				ids.add(card.getCard().getId());
			}
			ids.add(-1);
		}
		return ids;
	}

	@Test
	public void doneWhenSignedInSavesToTheCloudAndSubmitsTheScores() {
		GameRunner run = GameRunner.home();
		// Signs in on the launcher and also sets the isSignedIn preference.
		run.launcher.signIn();
		run.frames(2);
		Preferences prefs = run.prefs();
		prefs.putBoolean("isSignedIn", true);
		prefs.flush();
		PlayBoardScreen board = board(run);
		run.doubleTap(board.getGameStacks().get(0).getLastCard());

		run.tap(GameRunner.<Actor>field(board, "btnDone"));
		run.waitFor(HomeScreen.class);
		GoogleApiClient client = GameRunner.<GameHelper>field(run.launcher, "gameHelper").getApiClient();
		// Done saves to the cloud in the background. The snapshot's hints must match the local
		// count, and both leaderboards get the 1 point.
		assertTrue(run.frameUntil(() -> PlayGamesTest.snapshot(client) != null, 10000));
		SaveData data = SaveData.deserialize(PlayGamesTest.snapshot(client));
		assertEquals(GameStateManager.getInstance().getHintsRemaining(), data.getHints());
		assertEquals(Long.valueOf(1), PlayGamesTest.best(run, client, "leaderboard_deal_5"));
		assertEquals(Long.valueOf(1), PlayGamesTest.best(run, client, "leaderboard_career"));
	}

	@Test
	public void resumeRestoresTheSavedBoard() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = board(run);
		// 9s onto 10h uncovers the face-down 5c, which turns up; the ace then goes home.
		run.drag(board.getGameStacks().get(1).getLastCard(), board.getGameStacks().get(2));
		run.doubleTap(board.getGameStacks().get(0).getLastCard());
		List<Integer> before = ids(board);
		// Done is tapped only after the saved board records both moves.
		assertTrue(run.frameUntil(() -> run.prefs().getString("current_board_state", "").contains("moves:2"), 5000));

		run.tap(GameRunner.<Actor>field(board, "btnDone"));
		HomeScreen home = run.waitFor(HomeScreen.class);
		// Gives the home screen frames to put its resume button on stage.
		run.frames(60);
		Actor resume = GameRunner.field(home, "myBtnResume");
		assertNotNull(resume.getStage());
		run.tap(resume);

		PlayBoardScreen restored = run.waitFor(PlayBoardScreen.class);
		run.settle();
		// The resumed board has the same cards in the same stacks, plus the point and at least 60
		// seconds of play.
		assertEquals(before, ids(restored));
		assertEquals(1, GameStateManager.getInstance().getPoints());
		assertTrue(restored.getPlaySeconds() >= 60);
		assertTrue(restored.getGameStacks().get(1).getLastCard().isFaceUp());

		// Two undos take back the ace, then 9s, which returns onto 5c as it turns face down again.
		assertTrue(GameStateManager.getInstance().undoMove());
		assertTrue(GameStateManager.getInstance().undoMove());
		run.settle();
		assertEquals(1, restored.getGameStacks().get(0).getCards().size());
		assertEquals(2, restored.getGameStacks().get(1).getCards().size());
		assertFalse(restored.getGameStacks().get(1).getCards().get(0).isFaceUp());
		assertEquals(0, GameStateManager.getInstance().getPoints());
	}

	@Test
	public void tipsOfTheEasyTrialPageThroughAndLeadToTheRules() {
		GameRunner run = GameRunner.home();
		// The easy trial, game number -1, opens with tips.
		PlayBoardScreen board = run.deal("trial_easy", -1);
		run.frames(2);
		TipsView tips = GameRunner.field(board, "tipsView");
		// Four taps on next go through pages one to four; on the fifth page next is hidden.
		for (int page = 1; page < 5; page++) {
			Actor next = GameRunner.field(tips, "next");
			assertNotNull("tips page " + page, next.getStage());
			run.tap(next);
		}
		assertFalse(GameRunner.<Actor>field(tips, "next").isVisible());
		// Play closes the tips and takes skip off the stage.
		run.tap(GameRunner.<Actor>field(tips, "play"));
		run.frames(2);
		assertNull(GameRunner.<Actor>field(tips, "skip").getStage());

		// Marking the first deal done again brings the tips back; the field is read afresh after
		// the call.
		run.onGlThread(() -> board.setInitialDealDone(true));
		run.frames(2);
		TipsView again = GameRunner.field(board, "tipsView");
		run.tap(GameRunner.<Actor>field(again, "skip"));
		run.frames(2);
		assertNull(GameRunner.<Actor>field(again, "next").getStage());

		run.onGlThread(() -> board.setInitialDealDone(true));
		run.frames(2);
		// The third time, full rules leaves the board for the rules screen.
		run.tap(GameRunner.<Actor>field(GameRunner.field(board, "tipsView"), "fullRules"));
		run.waitFor(RulesScreen.class);
	}
}
