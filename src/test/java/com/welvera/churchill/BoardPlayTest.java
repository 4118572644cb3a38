/*
 * Plays the real board through GameRunner and checks the results move by move. Cards are dragged,
 * double-tapped and tapped on stacks read back from the board, and the slide-up menu's undo and
 * hint buttons are pressed. After each step the test checks the board's open popups, the
 * GameStateManager and User singletons and the stored preferences. Boards are laid out with cards
 * written as value and suit letter, a leading "-" meaning face down, and the helpers at the end
 * turn stacks back into that notation. Preferences that change counts or popups are set before the
 * board opens.
 */
package com.welvera.churchill;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.audio.Music;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.example.games.basegameutils.GameHelper;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.managers.HintAnimationManager;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.VictoryScreen;
import com.welvera.churchill.views.MyButton;
import com.welvera.churchill.models.User;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.views.MyDialog;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Play on the board as the app joins it: cards dragged and tapped on the board, the slide-up
 * menu's undo and hint buttons, and the popups the board opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardPlayTest {

	@Test
	public void playingMovesCardsAndScores() {
		GameRunner run = GameRunner.home();
		// The deal stack "-4c -9d -7s" is listed bottom first, the devil's six "6c 1d" has 1d on
		// top, and each column is listed bottom to top.
		PlayBoardScreen board = run.board("dealpack_1", 5, "-4c -9d -7s", "6c 1d",
				new String[] {"-3s 1h", "-8s 9h 8c 7h", "9d", "2h", "7d"}, null);
		// a column card to a foundation: +1, and the card under it turns up
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		assertEquals("1h", text(top(board.getFinalStacks().get(0))));
		assertTrue(top(col(board, 0)).isFaceUp());
		assertEquals(1, GameStateManager.getInstance().getPoints());
		// a run of two to another column
		run.drag(col(board, 1).getCards().get(2), col(board, 2));
		assertEquals("9d 8c 7h", texts(col(board, 2)));
		assertEquals("-8s 9h", texts(col(board, 1)));
		// the devil's six top card to a foundation: +5
		run.drag(top(board.getDevilsSixStack()), board.getFinalStacks().get(2));
		assertEquals(6, GameStateManager.getInstance().getPoints());
		// double tap to the matching foundation: +1
		run.doubleTap(top(col(board, 3)));
		assertEquals("1h 2h", texts(board.getFinalStacks().get(0)));
		assertEquals(7, GameStateManager.getInstance().getPoints());
		// a devil's six card dropped on a column is refused with the popup
		run.drag(top(board.getDevilsSixStack()), col(board, 4));
		assertEquals("6c", texts(board.getDevilsSixStack()));
		assertEquals("7d", texts(col(board, 4)));
		assertEquals(1, dialogs(board).size());
		run.tap(buttons(dialogs(board).get(0)).get(0));
		run.settle();
		assertTrue(dialogs(board).isEmpty());
		// tapping the deck deals a round, face up, one a column
		run.tap(top(board.getDealStack()));
		run.settle();
		assertEquals(0, board.getDealStack().getCards().size());
		assertEquals("3s 7s", texts(col(board, 0)));
		assertEquals("-8s 9h 9d", texts(col(board, 1)));
		assertEquals("9d 8c 7h 4c", texts(col(board, 2)));
		// points, career points and the running clock on the board
		assertEquals("7", label(board, "myLblPoints"));
		assertEquals("7", label(board, "myLblCareerPoints"));
		assertEquals(7, User.getInstance().getCareerScore());
		// The label is compared as text against "00:01:00", which orders by time only while its
		// fields stay zero-padded. Frames run until it passes or the 5000 limit is reached.
		assertTrue(run.frameUntil(() -> label(board, "timerLabel").compareTo("00:01:00") > 0, 5000));
	}

	@Test
	public void aCardTurnedUpFreesTheBackItDrewBefore() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = run.board("dealpack_1", 5, "-4c", "", new String[] {"-3s 1h", "2h"}, null);
		// The managed texture count from before the move must not change once 3s turns up.
		int textures = Texture.getNumManagedTextures();
		run.doubleTap(top(col(board, 0)));
		assertTrue(top(col(board, 0)).isFaceUp());
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void promotionShowsPopupAndSendsAchievementOnlyWhenSignedIn() {
		GameRunner run = GameRunner.home();
		// The client is signed in first and given frames to settle, so the two promotions differ
		// only in the game's own isSignedIn preference.
		run.launcher.signIn();
		assertTrue(run.frameUntil(run.launcher::isSignedIn, 5000));
		run.frames(3);
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[] {"1h", "1s"}, null);
		// Career state is set on the GL thread. With 999 points, one more foundation move reaches
		// 1000 and the Second Lieutenant promotion.
		run.onGlThread(() -> { User.getInstance().setCareerScore(999); User.getInstance().setCareerVictory(1); });
		// signed out in the game's settings: the popup, but nothing is sent
		run.doubleTap(top(col(board, 0)));
		assertEquals(1, dialogs(board).size());
		assertTrue(run.has("Second Lieutenant"));
		assertFalse(unlocked(run, "achievement_second_lieutenant"));
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertTrue(dialogs(board).isEmpty());
		assertTrue(run.screen() == board);
		// signed in: the next promotion unlocks its achievement
		run.prefs().putBoolean("isSignedIn", true).flush();
		// 1999 plus 1 for the move gives 2000, the First Lieutenant promotion.
		run.onGlThread(() -> { User.getInstance().setCareerScore(1999); User.getInstance().setCareerVictory(2); });
		run.doubleTap(top(col(board, 1)));
		assertTrue(run.has("First Lieutenant"));
		assertTrue(unlocked(run, "achievement_first_lieutenant"));
	}

	@Test
	public void undoTakesBackAMoveWithinTheUndoCount() {
		GameRunner run = GameRunner.home();
		run.prefs().putInteger("undos_allowed", 12).flush();
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[] {"-3s 1h", "5d", "-9c 1c"}, null);
		// nothing to undo yet
		undo(run, board);
		assertEquals(1, dialogs(board).size());
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertTrue(dialogs(board).isEmpty());
		// a move, then its undo: the card, the face-down card under it and the points come back
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		assertEquals(1, GameStateManager.getInstance().getPoints());
		// Undo returns the 1h, turns the 3s face down again and takes the point back from both the
		// game and the career totals.
		undo(run, board);
		assertEquals("-3s 1h", texts(col(board, 0)));
		assertEquals(0, board.getFinalStacks().get(0).getCards().size());
		assertEquals(0, GameStateManager.getInstance().getPoints());
		assertEquals(0, User.getInstance().getCareerScore());
		// The button shows 12 allowed minus 1 used.
		assertEquals("11", GameRunner.<MyButton>field(board, "myBtnUndo").getText().toString());
		assertEquals(1, run.prefs().getInteger("undos_used", 0));
		// none left: the purchase popup, and the move stays
		run.prefs().putInteger("undos_used", 12).flush();
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		undo(run, board);
		assertEquals("3s", texts(col(board, 0)));
		assertEquals(1, dialogs(board).size());
		assertEquals(2, buttons(dialogs(board).get(0)).size());
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertTrue(dialogs(board).isEmpty());
		// the easy trial has unlimited undos
		board = run.board("trial_easy", -1, "", "", new String[] {"-3s 1h", "5d", "-9c 1c"}, null);
		assertEquals("\u221E", GameRunner.<MyButton>field(board, "myBtnUndo").getText().toString());
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		undo(run, board);
		assertEquals("-3s 1h", texts(col(board, 0)));
		assertTrue(dialogs(board).isEmpty());
		assertEquals(12, run.prefs().getInteger("undos_used", 0));
	}

	@Test
	public void hintShowsAMoveWithinTheHintCount() {
		GameRunner run = GameRunner.home();
		// surrender_dialog true keeps the no-moves popup away once the ace is played, so only hint
		// popups appear; hints_allowed 3 sets the count.
		run.prefs().putBoolean("surrender_dialog", true).putInteger("hints_allowed", 3).flush();
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[] {"-3s 1h", "5d"}, null);
		HintAnimationManager hints = GameRunner.field(board, "hintAnimationManager");
		// The hint button sits in the slide-up menu, which must be open before it can be tapped.
		run.openMenu(board);
		run.tap(GameRunner.<Actor>field(board, "myBtnHint"));
		assertTrue(hints.isAnimated());
		CardView ace = top(col(board, 0));
		Actor target = GameRunner.field(board, "hintViewCard");
		assertTrue(target.isVisible() && GameRunner.<Actor>field(board, "hintViewDest").isVisible());
		// The marker must be centred over the ace within one unit.
		assertEquals(ace.getX() + ace.getWidth() / 2, target.getX() + target.getWidth() / 2, 1);
		// The button shows 3 allowed minus 1 used.
		assertEquals("2", GameRunner.<MyButton>field(board, "myBtnHint").getText().toString());
		assertEquals(1, run.prefs().getInteger("hints_used", 0));
		// input waits for the animation, which then clears
		assertTrue(run.frameUntil(() -> !hints.isAnimated(), 15000));
		assertFalse(target.isVisible());
		// no move left: the "no hints" popup, and no hint is counted
		run.drag(ace, board.getFinalStacks().get(0));
		run.tap(GameRunner.<Actor>field(board, "myBtnHint"));
		assertEquals(1, dialogs(board).size());
		assertEquals(1, run.prefs().getInteger("hints_used", 0));
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertTrue(dialogs(board).isEmpty());
		// none left: the purchase popup
		run.prefs().putInteger("hints_used", 3).flush();
		// Used equal to allowed: no animation starts, and the two-button purchase popup opens
		// instead.
		run.tap(GameRunner.<Actor>field(board, "myBtnHint"));
		assertFalse(hints.isAnimated());
		assertEquals(1, dialogs(board).size());
		assertEquals(2, buttons(dialogs(board).get(0)).size());
	}

	@Test
	public void autoCompleteIsOfferedAndPlaysTheGameOut() {
		GameRunner run = GameRunner.home();
		// Foundations 1 (hearts) and 7 (spades) stop at 11; the two columns hold the missing 12s
		// and 13s.
		String[] foundations = {full("h", 13), full("h", 11), full("c", 13), full("c", 13), full("d", 13), full("d", 13), full("s", 13), full("s", 11)};
		String[] columns = {"-13s 12s", "13h 12h"};
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", columns, foundations);
		// Moving 12s onto the spades turns up the 13s, which leaves every remaining card face up
		// and opens the auto-complete popup.
		run.drag(top(col(board, 0)), board.getFinalStacks().get(7));
		assertEquals(1, dialogs(board).size());
		// Keep playing closes it
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertTrue(dialogs(board).isEmpty());
		assertEquals("13s", texts(col(board, 0)));
		// Okay plays it out to the win
		board = run.board("dealpack_1", 5, "", "", columns, foundations);
		run.drag(top(col(board, 0)), board.getFinalStacks().get(7));
		// Button 1 accepts the offer.
		run.tap(buttons(dialogs(board).get(0)).get(1));
		// No touch reaches the board while it plays itself out.
		assertNull(Gdx.input.getInputProcessor());
		run.waitFor(VictoryScreen.class);
		// Only this win is counted in the career victories.
		assertEquals(1, User.getInstance().getCareerVictory());
	}

	@Test
	public void noMovesLeftOffersSurrenderUntilToldNotTo() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[] {"-3s 1h", "5c"}, null);
		// the move leaves nothing to play: the no-moves popup; Keep playing closes it
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		assertEquals(1, dialogs(board).size());
		MyDialog noMoves = dialogs(board).get(0);
		run.tap(buttons(noMoves).get(1));
		assertTrue(dialogs(board).isEmpty());
		// Surrender leads to the confirmation
		undo(run, board);
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		// Button 0 surrenders, which swaps the popup for a two-button confirmation whose first
		// button closes it.
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertEquals(1, dialogs(board).size());
		assertTrue(dialogs(board).get(0) != noMoves && buttons(dialogs(board).get(0)).size() == 2);
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertTrue(dialogs(board).isEmpty());
		// "Don't show again" keeps it away
		undo(run, board);
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		// Button 2 stores surrender_dialog true while the popup stays open, so button 1 then
		// closes it.
		run.tap(buttons(dialogs(board).get(0)).get(2));
		assertTrue(run.prefs().getBoolean("surrender_dialog", false));
		run.tap(buttons(dialogs(board).get(0)).get(1));
		undo(run, board);
		run.drag(top(col(board, 0)), board.getFinalStacks().get(0));
		// The move is made again, and this time no popup opens.
		assertEquals("3s", texts(col(board, 0)));
		assertTrue(dialogs(board).isEmpty());
	}

	@Test
	public void lastCardToAFoundationWins() {
		GameRunner run = GameRunner.home();
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[] {"13s"},
				new String[] {full("h", 13), full("h", 13), full("c", 13), full("c", 13), full("d", 13), full("d", 13), full("s", 13), full("s", 12)});
		// 13s completes foundation 7 and ends the deal.
		run.drag(top(col(board, 0)), board.getFinalStacks().get(7));
		run.waitFor(VictoryScreen.class);
		// 1 for the card and 25 for the win, kept as the deal's best with its time
		assertEquals(26, run.prefs().getInteger("game_score_lose_5", 0));
		assertTrue(run.prefs().getLong("game_time_lose_5", 0) >= 60);
		assertEquals(1, User.getInstance().getCareerVictory());
		assertEquals(26, User.getInstance().getCareerScore());
		// the win sound, the saved game cleared and the rate dialog
		run.frames(2);
		// Frames run first so that the win sound has started; it must stop once CONTINUE leads
		// back home.
		assertTrue(GameRunner.<Music>field(SoundPlayer.getInstance(), "musicWinSound").isPlaying());
		assertFalse(GameStateManager.getInstance().hasSavedGame());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		run.tap("CONTINUE");
		run.waitFor(HomeScreen.class);
		assertFalse(GameRunner.<Music>field(SoundPlayer.getInstance(), "musicWinSound").isPlaying());
	}

	/**
	 * Builds one suit from ace up to upTo; full("h", 3) gives "1h 2h 3h".
	 */
	static String full(String suit, int upTo) {
		List<String> all = new ArrayList<>();
		for (int i = 1; i <= upTo; i++) all.add(i + suit);
		return String.join(" ", all);
	}

	static boolean unlocked(GameRunner run, String name) {
		// Loads the achievements through the API client of the launcher's GameHelper, waiting at
		// most one second.
		GoogleApiClient client = GameRunner.<GameHelper>field(run.launcher, "gameHelper").getApiClient();
		for (Achievement each : Games.Achievements.load(client, false).await(1, TimeUnit.SECONDS).getAchievements()) {
			if (each.getAchievementId().equals(name)) return each.getState() == Achievement.STATE_UNLOCKED;
		}
		// An unknown id fails the test rather than counting as locked.
		throw new AssertionError("no achievement " + name);
	}

	static void undo(GameRunner run, PlayBoardScreen board) {
		// Undo lives in the slide-up menu, so the menu is opened before the tap, and settle lets
		// the undo finish.
		run.openMenu(board);
		run.tap(GameRunner.<Actor>field(board, "myBtnUndo"));
		run.settle();
	}

	static Stack col(PlayBoardScreen board, int index) {
		return board.getGameStacks().get(index);
	}

	static CardView top(Stack stack) {
		return stack.getLastCard();
	}

	static String text(CardView card) {
		// A face-down card gets a leading "-", matching the notation given to run.board.
		return (card.isFaceUp() ? "" : "-") + card.getCard().getValue() + card.getCard().getSuit();
	}

	static String texts(Stack stack) {
		List<String> all = new ArrayList<>();
		for (CardView card : stack.getCards()) all.add(text(card));
		return String.join(" ", all);
	}

	static List<MyDialog> dialogs(PlayBoardScreen board) {
		// The board's list of open popups; an empty list means none is showing.
		return GameRunner.field(board, "dialogs");
	}

	static List<Actor> buttons(MyDialog dialog) {
		// Buttons come in the order the popup's button table holds them, which is the order the
		// tests index them by.
		List<Actor> all = new ArrayList<>();
		for (Actor actor : dialog.getButtonTable().getChildren()) all.add(actor);
		return all;
	}

	static String label(PlayBoardScreen board, String name) {
		return GameRunner.<Label>field(board, name).getText().toString();
	}
}
