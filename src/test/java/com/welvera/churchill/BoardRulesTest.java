/*
 * Drives real boards through GameRunner and checks what the game allows. Each board is laid out by
 * run.board from a deck, a devil's six, and column and foundation strings. Tests either ask the
 * stacks' rules on the GL thread or tap, drag and double-tap as a player would. Cards are written
 * as value then suit, so "13d" is the king of diamonds and "1c" the ace of clubs, and a leading
 * minus marks a card face down. Results are read back through GameStateManager's single instance
 * and the preferences, so each test starts from GameRunner.home() and asserts only after the
 * runner has let frames run.
 */
package com.welvera.churchill;

import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.managers.helper.ScoreRuleManager;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.Hint;
import com.welvera.churchill.models.MoveItem;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.models.User;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.screens.VictoryScreen;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static com.welvera.churchill.BoardPlayTest.buttons;
import static com.welvera.churchill.BoardPlayTest.col;
import static com.welvera.churchill.BoardPlayTest.dialogs;
import static com.welvera.churchill.BoardPlayTest.full;
import static com.welvera.churchill.BoardPlayTest.texts;
import static com.welvera.churchill.BoardPlayTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the board plays by: what each stack takes and lets go, dealing, points, the time
 * bonus, ranks, hints, undo, auto-complete and the stack names of the move history.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	@Test
	public void stacksTakeAndLetGoOnlyWhatTheRulesAllow() {
		GameRunner run = GameRunner.home();
		// The foundations here are hearts up to six, then an empty one, then clubs up to eight.
		// Columns 0 to 8 follow the array, so column 1 is empty and column 5 holds a valid king
		// run.
		PlayBoardScreen board = run.board("dealpack_1", 5, "-4c", "13c 7d",
				new String[] {"9c 8h", "", "7s", "7h", "1c", "13d 12c 11d", "-10s 9h 9d", "8s", "9s 8c"},
				new String[] {full("h", 6), "", full("c", 8)});
		Stack column = col(board, 0), empty = col(board, 1), devils = board.getDevilsSixStack();
		List<Boolean> got = new ArrayList<>();
		// The rule checks run on the GL thread and add to got, which is compared after onGlThread
		// returns; the expected list has one entry per add, in order.
		run.onGlThread(() -> {
			// columns: the other colour and one lower; kings only to empty columns; never aces
			got.add(column.canAddCardManually(card(board, "7s")));
			got.add(column.canAddCardManually(card(board, "7h")));
			got.add(col(board, 2).canAddCardManually(card(board, "8h")));
			got.add(empty.canAddCardManually(card(board, "13d")));
			got.add(empty.canAddCardManually(card(board, "7s")));
			got.add(col(board, 7).canAddCardManually(card(board, "1c")));
			got.add(empty.canAddCardManually(card(board, "1c")));
			// foundations: an ace starts one, then the same suit one higher, single cards only
			got.add(board.getFinalStacks().get(1).canAddCardManually(card(board, "1c")));
			got.add(board.getFinalStacks().get(1).canAddCardManually(card(board, "7s")));
			got.add(board.getFinalStacks().get(0).canAddCardManually(card(board, "7h")));
			got.add(board.getFinalStacks().get(0).canAddCardManually(card(board, "7d")));
			got.add(board.getFinalStacks().get(2).canAddCardManually(card(board, "9c")));
			// runs drag only as face-up runs of alternating colours, each one lower
			got.add(col(board, 5).canDragCard(card(board, "13d")));
			got.add(column.canDragCard(card(board, "9c")));
			got.add(col(board, 6).canDragCard(card(board, "9h")));
			got.add(col(board, 6).canDragCard(card(board, "10s")));
			got.add(col(board, 8).canDragCard(card(board, "9s")));
			// the devil's six lets go of its top card only; the deck of nothing; neither takes any
			got.add(devils.canDragCard(card(board, "7d")));
			got.add(devils.canDragCard(card(board, "13c")));
			got.add(board.getDealStack().canDragCard(card(board, "4c")));
			got.add(devils.canAddCardManually(card(board, "7s")) || board.getDealStack().canAddCardManually(card(board, "7s")));
		});
		// Read these in step with the adds. 7s fits 9c 8h, but 7h is the same colour as 8h. 8h
		// can't climb onto 7s. 1c is refused by every column but starts the empty foundation. 9c
		// is refused by the clubs foundation because 8h lies on it. 9h 9d and 9s 8c are broken
		// runs, and 10s is face down.
		assertEquals(List.of(true, false, false, true, false, false, false, true, false, true, false, false,
				true, true, false, false, false, true, false, false, false), got);
		assertTrue(dialogs(board).isEmpty());
		// a devil's six card that would fit a column, or its king on an empty one: refused with the popup
		run.onGlThread(() -> {
			got.clear();
			// 7d would fit the black 8s and 13c the empty column, but both come from the devil's
			// six, so each returns false and opens its own popup, hence two dialogs.
			got.add(col(board, 7).canAddCardManually(card(board, "7d")));
			got.add(empty.canAddCardManually(card(board, "13c")));
		});
		assertEquals(List.of(false, false), got);
		assertEquals(2, dialogs(board).size());
		// Both popups are closed through their first button, index 1 before index 0.
		run.tap(buttons(dialogs(board).get(1)).get(0));
		run.tap(buttons(dialogs(board).get(0)).get(0));
		// a refused drop goes back where it was; a broken run does not start a drag
		CardView sevenHearts = card(board, "7h");
		// The start position is kept so the return after a refused drop can be checked to within
		// half a pixel.
		float x = sevenHearts.getX(), y = sevenHearts.getY();
		run.drag(sevenHearts, column);
		assertEquals("7h", texts(col(board, 3)));
		assertEquals(x, sevenHearts.getX(), 0.5f);
		assertEquals(y, sevenHearts.getY(), 0.5f);
		// 9h 9d is not a run, so dragging from 9h moves nothing to the empty column.
		run.drag(card(board, "9h"), empty);
		assertEquals("-10s 9h 9d", texts(col(board, 6)));
		// double tap: only a single card, only to a foundation that takes it
		run.doubleTap(card(board, "9c"));
		run.doubleTap(card(board, "7d"));
		assertEquals("9c 8h", texts(column));
		assertEquals("13c 7d", texts(devils));
		run.doubleTap(card(board, "7h"));
		assertEquals(full("h", 7), texts(board.getFinalStacks().get(0)));
	}

	@Test
	public void aDealRoundSkipsKingColumnsAndUndoPutsMovesBack() {
		GameRunner run = GameRunner.home();
		// no move is left after the round: the no-moves popup is kept away
		run.prefs().putBoolean("surrender_dialog", true).flush();
		// Four face-down clubs are in the deck; column 0 starts with a face-up king and column 1
		// with a face-down one.
		PlayBoardScreen board = run.board("dealpack_1", 5, "-2c -3c -4c -5c", "",
				new String[] {"13s 12h", "-13d 12c", "", "9h", "", "1h", "", "", "-8s 8c 7h", "9d"}, null);
		// One tap deals the deck's last-listed card first, one to each column from the left,
		// skipping column 0 because its bottom card is a face-up king. That puts 5c on column 1,
		// 4c in the empty column 2, 3c onto 9h and 2c in column 4. The deck then runs out, so
		// columns 5 to 9 are untouched.
		run.tap(top(board.getDealStack()));
		run.settle();
		assertEquals("13s 12h", texts(col(board, 0)));
		assertEquals("-13d 12c 5c", texts(col(board, 1)));
		assertEquals("4c", texts(col(board, 2)));
		assertEquals("9h 3c", texts(col(board, 3)));
		assertEquals("2c", texts(col(board, 4)));
		assertEquals("-8s 8c 7h", texts(col(board, 8)));
		assertEquals(0, board.getDealStack().getCards().size());
		assertEquals(0, GameStateManager.getInstance().getPoints());
		// A single undo takes back the whole round, returning the four cards face down in their
		// old order.
		BoardPlayTest.undo(run, board);
		assertEquals("-2c -3c -4c -5c", texts(board.getDealStack()));
		assertEquals("-13d 12c", texts(col(board, 1)));
		assertEquals("9h", texts(col(board, 3)));
		assertEquals(0, col(board, 4).getCards().size());
		// a run moved off a face-down card: undo turns that card back down under the run
		run.drag(card(board, "8c"), col(board, 9));
		assertEquals("8s", texts(col(board, 8)));
		BoardPlayTest.undo(run, board);
		assertEquals("-8s 8c 7h", texts(col(board, 8)));
		assertEquals("9d", texts(col(board, 9)));
		// undo after the game is resumed gives back the career score of before the move
		run.onGlThread(() -> User.getInstance().setCareerScore(5000));
		run.doubleTap(card(board, "1h"));
		assertEquals(5001, User.getInstance().getCareerScore());
		// The saved board must already hold the move to h1zone before the restart, or the resumed
		// board would have nothing to undo.
		assertTrue(run.frameUntil(() -> run.prefs().getString(GameState.CURRENT_BOARD_STATE, "").contains("h1zone"), 5000));
		// With the restore flag set, the new screen comes up with the saved board, its ace already
		// home.
		run.prefs().putBoolean("restore", true).flush();
		run.onGlThread(() -> run.launcher.game.setScreen(new PlayBoardScreen(run.launcher.game)));
		run.frames(3);
		PlayBoardScreen resumed = (PlayBoardScreen) run.screen();
		assertEquals(1, resumed.getFinalStacks().get(0).getCards().size());
		// Undo on the resumed board puts the ace back on column 5 and takes its point off the
		// career, back to 5000.
		BoardPlayTest.undo(run, resumed);
		assertEquals("1h", texts(col(resumed, 5)));
		assertEquals(5000, User.getInstance().getCareerScore());
	}

	@Test
	public void pointsForMovesAndTheTimeBonusAtAWin() {
		// The bonus pays nothing below three minutes or at twenty. It pays 199 at exactly three
		// minutes, 154 at ten and 12 at nineteen.
		assertEquals(0, ScoreRuleManager.getPointsForTimeBonus(179));
		assertEquals(199, ScoreRuleManager.getPointsForTimeBonus(180));
		assertEquals(154, ScoreRuleManager.getPointsForTimeBonus(600));
		assertEquals(12, ScoreRuleManager.getPointsForTimeBonus(19 * 60));
		assertEquals(0, ScoreRuleManager.getPointsForTimeBonus(20 * 60));

		GameRunner run = GameRunner.home();
		// There are two foundations per suit, in the order h, c, d, s. Only the second diamonds
		// one lacks its king, and the second spades one lacks its queen and king, so three cards
		// win.
		String[] foundations = {full("h", 13), full("h", 13), full("c", 13), full("c", 13), full("d", 13), full("d", 12), full("s", 13), full("s", 11)};
		// a face-down card left in a column keeps auto-complete away
		PlayBoardScreen board = run.board("dealpack_1", 5, "-13s", "13d", new String[] {"13h", "12s", "-5h"}, foundations);
		// column to column and the deck earn nothing; devil's six +5 to a foundation
		run.drag(card(board, "12s"), col(board, 0));
		run.tap(top(board.getDealStack()));
		run.settle();
		assertEquals("13h 12s", texts(col(board, 0)));
		assertEquals("13s", texts(col(board, 1)));
		assertEquals(0, GameStateManager.getInstance().getPoints());
		// 13d from the devil's six completes the diamonds, the first move worth points: 5.
		run.doubleTap(card(board, "13d"));
		assertEquals(5, GameStateManager.getInstance().getPoints());
		// a win after ten minutes: 154 to the career only, kept in the deal's best score
		PlayBoardScreen won = board;
		// Play time is set to ten minutes so that the bonus at the win is 154.
		run.onGlThread(() -> won.restorePlaySeconds(600));
		run.doubleTap(card(board, "12s"));
		run.doubleTap(card(board, "13s"));
		run.waitFor(VictoryScreen.class);
		// After the devil's six's 5, the two spades and the win bring 1 + 1 + 25, so 32 game
		// points. The 154 bonus lands only in the career score and the deal's best score, 186.
		assertEquals(5 + 1 + 1 + 25, GameStateManager.getInstance().getPoints());
		assertEquals(32 + 154, User.getInstance().getCareerScore());
		assertEquals(32 + 154, run.prefs().getInteger("game_score_lose_5", 0));
		// The stored time is the play time at the win: at least the 600 seconds set, and under a
		// minute more.
		long time = run.prefs().getLong("game_time_lose_5", 0);
		assertTrue(time >= 600 && time < 660);
		// a lower score later keeps the best one
		board = run.board("dealpack_1", 5, "", "", new String[] {"13s"}, replaceLast(foundations));
		run.doubleTap(card(board, "13s"));
		run.waitFor(VictoryScreen.class);
		assertEquals(186, run.prefs().getInteger("game_score_lose_5", 0));
		assertEquals(time, run.prefs().getLong("game_time_lose_5", 0));
		assertEquals(2, User.getInstance().getCareerVictory());
		// the same score in a shorter time replaces the time
		run.prefs().putInteger("game_score_lose_5", 26).putLong("game_time_lose_5", 9999).flush();
		board = run.board("dealpack_1", 5, "", "", new String[] {"13s"}, replaceLast(foundations));
		run.doubleTap(card(board, "13s"));
		run.waitFor(VictoryScreen.class);
		assertTrue(run.prefs().getLong("game_time_lose_5", 0) < 100);
	}

	/**
	 * Copies the foundations with the second diamonds stack complete and the second spades stack
	 * at the queen, leaving only 13s to win. Cloning leaves the caller's array as it was for later
	 * boards.
	 */
	private static String[] replaceLast(String[] foundations) {
		String[] copy = foundations.clone();
		copy[5] = full("d", 13);
		copy[7] = full("s", 12);
		return copy;
	}

	@Test
	public void ranksFollowCareerPointsAndWins() {
		// Tiers are checked from the second one on, since ids[i - 1] needs a tier below.
		Rank.RankID[] ids = Rank.RankID.values();
		for (int i = 1; i < ids.length; i++) {
			Rank tier = new Rank(ids[i]);
			// Each tier is reached exactly at its minimum points and wins; one point short, or one
			// win short, falls back to the tier below.
			assertEquals(ids[i], new Rank(tier.getMinPoints(), tier.getMinNbWins()).getId());
			assertEquals(ids[i - 1], new Rank(tier.getMinPoints() - 1, tier.getMinNbWins()).getId());
			assertEquals(ids[i - 1], new Rank(tier.getMinPoints(), tier.getMinNbWins() - 1).getId());
			assertEquals(tier.getName(), ScoreRuleManager.calculateRank(tier.getMinPoints(), tier.getMinNbWins()));
		}
		// a win that promotes: the popup first, the victory screen after its Okay
		GameRunner run = GameRunner.home();
		// 974 plus the 26 of a one-card win comes to 1000 career points.
		run.onGlThread(() -> User.getInstance().setCareerScore(1000 - 26));
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[] {"13s"},
				new String[] {full("h", 13), full("h", 13), full("c", 13), full("c", 13), full("d", 13), full("d", 13), full("s", 13), full("s", 12)});
		run.doubleTap(card(board, "13s"));
		run.frames(10);
		// After the winning move the board stays on screen behind the promotion popup until its
		// button is tapped.
		assertSame(board, run.screen());
		assertEquals(1, dialogs(board).size());
		assertTrue(run.has("Second Lieutenant"));
		run.tap(buttons(dialogs(board).get(0)).get(0));
		run.waitFor(VictoryScreen.class);
		assertEquals(Rank.RankID.SECOND_LIEUTENANT, User.getInstance().getRank().getId());
		// a promotion earlier in the game, already dismissed, holds back no later win
		run.onGlThread(() -> { User.getInstance().setCareerScore(2000 - 1); User.getInstance().setCareerVictory(2); });
		board = run.board("dealpack_1", 5, "", "", new String[] {"12s", "13s", "-5h"},
				new String[] {full("h", 13), full("h", 13), full("c", 13), full("c", 13), full("d", 13), full("d", 13), full("s", 13), full("s", 11)});
		run.doubleTap(card(board, "12s"));
		assertTrue(run.has("First Lieutenant"));
		run.tap(buttons(dialogs(board).get(0)).get(0));
		assertSame(board, run.screen());
		run.doubleTap(card(board, "13s"));
		run.waitFor(VictoryScreen.class);
	}

	@Test
	public void hintsComeInTheirOrder() {
		GameRunner run = GameRunner.home();
		// the devil's six before any column
		assertHint(run, board(run, "", "1d", new String[] {"1h"}, null), "1d>h1zone");
		// column by column: a move of the first column before a foundation move of the next
		assertHint(run, board(run, "", "", new String[] {"-2c 5c", "6h", "1s"}, null), "5c>column2");
		// within a column: foundation, then king to an empty column, then column to column
		String[] columns = {"-2c 13d 12s", "", "13h"};
		assertHint(run, board(run, "", "", columns, new String[] {full("s", 11)}), "12s>h1zone");
		assertHint(run, board(run, "", "", columns, null), "13d>column2");
		// With no king to move, 12s goes onto 13h in column 3.
		assertHint(run, board(run, "", "", new String[] {"-2c 12s", "", "13h"}, null), "12s>column3");
		// the deck comes last
		assertHint(run, board(run, "-4c", "", new String[] {"9h"}, null), ">dealPile");
		// no hint: a king already at the bottom, a move that only trades equal parents
		assertHint(run, board(run, "", "", new String[] {"13s 12h", "", "9d 8c", "9h"}, null), null);
	}

	@Test
	public void autoCompleteOnlyWhenEveryCardIsUpAndTheDeckIsEmpty() {
		GameRunner run = GameRunner.home();
		String[] foundations = {full("h", 13), full("h", 12), full("c", 13), full("c", 13), full("d", 13), full("d", 13), full("s", 13), full("s", 11)};
		// Each of these gives null: a face-down card in the deck, one in a column, or 13s lying
		// over 12s in one column so neither can go home first.
		assertNull(autoWin(run, board(run, "-13h", "", new String[] {"12s", "13s"}, foundations)));
		assertNull(autoWin(run, board(run, "", "", new String[] {"-13h 12s", "13s"}, foundations)));
		assertNull(autoWin(run, board(run, "", "", new String[] {"12s 13s", "13h"}, foundations)));
		// Devil's six cards are face up and the deck is empty, so the three cards go home in
		// order, each step named from stack to stack.
		List<MoveItem> moves = autoWin(run, board(run, "", "13h", new String[] {"12s", "13s"}, foundations));
		List<String> steps = new ArrayList<>();
		for (MoveItem move : moves) steps.add(move.getFromStack() + ">" + move.getToStack());
		assertEquals(List.of("upperDeck>h2zone", "column1>s2zone", "column2>s2zone"), steps);
	}

	@Test
	public void everyStackHasANameThatLeadsBackToIt() {
		GameRunner run = GameRunner.home();
		// An empty layout is enough, since only the stacks' names are read.
		PlayBoardScreen board = run.board("dealpack_1", 5, "", "", new String[0], null);
		List<Stack> all = new ArrayList<>(board.getGameStacks());
		all.addAll(board.getFinalStacks());
		all.add(board.getDealStack());
		all.add(board.getDevilsSixStack());
		List<String> names = new ArrayList<>();
		GameStateManager state = GameStateManager.getInstance();
		for (Stack stack : all) {
			String name = state.getNameForStack(stack);
			// The name is the message; each name must lead back to the very same stack.
			assertSame(name, stack, state.getStackForName(name));
			names.add(name);
		}
		// Stacks are listed as columns, foundations, deck, then devil's six, so indexes 10 to 17
		// are the foundations from h1zone to s2zone.
		assertEquals(List.of("column1", "column10", "h1zone", "h2zone", "c1zone", "c2zone", "d1zone", "d2zone", "s1zone", "s2zone", "dealPile", "upperDeck"),
				List.of(names.get(0), names.get(9), names.get(10), names.get(11), names.get(12), names.get(13), names.get(14), names.get(15), names.get(16), names.get(17), names.get(18), names.get(19)));
		// Victory stack i carries the same name as foundation i.
		for (int i = 0; i < 8; i++) assertEquals(names.get(10 + i), state.getNameForVictoryStack(i));
	}

	private static PlayBoardScreen board(GameRunner run, String deck, String devils, String[] columns, String[] foundations) {
		return run.board("dealpack_1", 5, deck, devils, columns, foundations);
	}

	/** Asserts the hint the game finds now, written as card and stack name, such as "5c>column2". */
	private static void assertHint(GameRunner run, PlayBoardScreen board, String expected) {
		// The hint is read on the GL thread. A null hint gives null; otherwise the result is the
		// card text, empty when the hint has no card view as for the deck, then ">" and the
		// stack's name.
		Hint hint = onGl(run, () -> GameStateManager.getInstance().getHint(false));
		String found = hint == null ? null : (hint.getCardView() == null ? "" : BoardPlayTest.text(hint.getCardView()))
				+ ">" + GameStateManager.getInstance().getNameForStack(hint.getStack());
		assertEquals(expected, found);
	}

	private static List<MoveItem> autoWin(GameRunner run, PlayBoardScreen board) {
		// Null when auto-complete can't finish the game, otherwise the moves it would make, in
		// order.
		return onGl(run, () -> GameStateManager.getInstance().getAutoWinMoves());
	}

	/**
	 * Runs the work on the GL thread and passes its result back through an AtomicReference. This
	 * relies on onGlThread returning only after the work has run.
	 */
	private static <T> T onGl(GameRunner run, Supplier<T> work) {
		AtomicReference<T> result = new AtomicReference<>();
		run.onGlThread(() -> result.set(work.get()));
		return result.get();
	}

	/** The card of this value and suit, looked for in the devil's six, columns, deck, then foundations. */
	static CardView card(PlayBoardScreen board, String text) {
		// The devil's six is searched first, then columns, deck and foundations, so with two
		// copies of a card in play this order decides which copy a test gets.
		List<Stack> all = new ArrayList<>(List.of(board.getDevilsSixStack()));
		all.addAll(board.getGameStacks());
		all.add(board.getDealStack());
		all.addAll(board.getFinalStacks());
		for (Stack stack : all) {
			for (CardView card : stack.getCards()) {
				// Value and suit are joined as in the layout strings, so value 13 and suit d give
				// "13d". Face-down cards match too, as the minus is no part of either.
				if ((card.getCard().getValue() + card.getCard().getSuit()).equals(text)) return card;
			}
		}
		// Finding no match fails the test instead of returning null.
		throw new AssertionError("no card " + text);
	}
}
