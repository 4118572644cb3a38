package com.welvera.churchill.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.helper.ScoreRuleManager;
import com.welvera.churchill.managers.helper.SimulationBoard;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.Deal;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.Hint;
import com.welvera.churchill.models.Move;
import com.welvera.churchill.models.MoveItem;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.models.User;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.utils.Logger;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.DealStack;
import com.welvera.churchill.views.cards.FinalStack;
import com.welvera.churchill.views.cards.GameStack;
import com.welvera.churchill.views.cards.Stack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameStateManager implements GameEventLogger {
	// *** App Wide objects ***

	// Singleton instance of GameStateManager.
	private static GameStateManager instance = null;

	// Deal to be played.
	private Deal deck;

	// Whether the auto win adds the simulated score.
	private boolean autoWinScoreBugEnabled = true;

	// Predefined rules for where each dealt card goes. Each array represents a
	// stack on the board. Each value in the array is the index of a card in the
	// deal.
	private int[][] dealRules = new int[][] { { 0 }, { 1, 11 }, { 2, 12, 20 },
			{ 3, 13, 21, 27 }, { 4, 14, 22, 28, 32 }, { 5, 15, 23, 29, 33, 35 },
			{ 6, 16, 24, 30, 34 }, { 7, 17, 25, 31 }, { 8, 18, 26 }, { 9, 19 },
			{ 10 } };

	// *** Flags ***

	// Guard so that the user does not collect multiple wins for the same game.
	private boolean winRecorded = false;

	// Flag set when a score change causes a change in rank.
	private boolean showRankPromotion = false;

	// *** Trackers ***

	// List of moves from start to finish. If undos are used, they are removed from
	// here.
	private List<Move> moveHistory = new ArrayList<Move>();

	// Current board. Is populated after the board is initialized and before the
	// board is displayed
	private PlayBoardScreen board;

	// Number of moves made during play session. Undos also increment it.
	private int moves = 0;

	private int points = 0;
	private int bonusPoints;

	// Number of undos allowed.
	private int undosAllowed;

	// Number of hints allowed.
	private int hintsAllowed;
	private int hintsUsed;

	// Number of undos used.
	private int undosUsed;

	private boolean isEasyDemo;

	public GameStateManager() {
		// Load hint/undo counts
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		this.undosAllowed = prefs.getInteger("undos_allowed", 10);
		this.hintsAllowed = prefs.getInteger("hints_allowed", 10);
		this.hintsUsed = prefs.getInteger("hints_used", 0);
		this.undosUsed = prefs.getInteger("undos_used", 0);
		Json json = new Json();
		JsonReader reader = new JsonReader();
		User.getInstance().read(json, reader.parse(prefs.getString("user_data")));
		isEasyDemo = false;
	}

	public boolean isEasyDemo() {
		return this.isEasyDemo;
	}

	/**
	 * Created on first call. The constructor reads preferences, so Gdx.app must be set by then.
	 */
	public static GameStateManager getInstance() {
		if (instance == null) {
			instance = new GameStateManager();
		}
		return instance;
	}

	public boolean isWinRecorded() {
		return this.winRecorded;
	}

	public boolean isShowRankPromotion() {
		return this.showRankPromotion;
	}

	private void displayDeck() {
		Date now = new Date();
		int delay = 0;
		// The 36 laid-out cards start 200 ms apart, so card 35 starts 7000 ms after now.
		for (int i = 0; i < 36; i++) {
			delay = i * Constants.CARD_ANIMATION_DELAY;
			long startMillis = now.getTime() + (delay);
			placeCard(i, new Date(startMillis));
		}
		int ii = 10;
		// Deal-stack cards are placed from the highest index down to 36. ii starts at 10, so the
		// first starts at 1050 ms and each next one 105 ms later, overlapping the layout above.
		for (int i = deck.getCards().size() - 1; i > 35; i--) {
			delay = ii * Constants.CARD_ANIMATION_DELAY_DECK;
			long startMillis = now.getTime() + (delay);
			placeCard(i, new Date(startMillis));
			ii++;
		}
	}

	private void placeCard(int cardIndex, Date start) {
		Card c = deck.getCards().get(cardIndex);
		Logger.log("GamePlay",
				"Card dealt: " + c.getValue() + " of " + c.getSuit() + " with index of: " + cardIndex + " at " + start);
		dealCardIndex(cardIndex, c, start);
	}

	private void populateBoard() {

		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		String gameString = prefs.getString(GameState.REQUESTED_PACK, "");
		int gameNumber = prefs.getInteger(GameState.REQUESTED_GAME_NUMBER, 0);

		String currentPackName = prefs.getString(GameState.CURRENT_PACK, "");
		int currentGameNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);
		boolean restore = prefs.getBoolean("restore", false);
		boolean replay = prefs.getBoolean("replay", false);

		winRecorded = false;
		showRankPromotion = false;

		Logger.log("GamePlay", "getNextDeckForGame with gameString:" + gameString + " gameNumber:" + gameNumber);

		if (restore) {
			restoreLastGame();
		} else {
			// A loss is written for the game left unfinished only when both the pack and the game
			// number differ from it, and never when that game is random.
			if ((gameString != null) && (currentPackName != null) && (!gameString.equals(currentPackName))
					&& (gameNumber != currentGameNumber)) {
				// Not restoring the last game, so a loss score may be written.
				if (!"random".equals(currentPackName) && hasSavedGame()) {
					// It is scored with the points and time it was last saved with, before the new
					// deal replaces them.
					GameState last = new Json().fromJson(GameState.class, prefs.getString(GameState.CURRENT_BOARD_STATE));
					points = last.getScore();
					board.restorePlaySeconds(last.getTime());
					saveLossScoreForGame(currentPackName, currentGameNumber);
					points = 0;
					board.restorePlaySeconds(0);
				}
			}
			if (replay) {
				replayLastDeck();
				// Replay is a one-shot flag, removed once the deck has been reloaded.
				prefs.remove("replay");
			} else {

				if ("random".equals(gameString)) {
					deck = GameDeckManager.getRandomDeck();
				} else {
					deck = GameDeckManager.getNextDeckForGame(gameString, gameNumber);
				}
			}
			displayDeck();
			saveDeck();
			saveGameState();
		}
		if ("trial_easy".equals(gameString)) {
			isEasyDemo = true;
		} else {
			isEasyDemo = false;
		}
		// The requested game becomes the current one, so the next populateBoard compares against
		// it.
		prefs.putString(GameState.CURRENT_PACK, gameString);
		prefs.putInteger(GameState.CURRENT_GAME_NUMBER, gameNumber);
		prefs.remove("restore");
		prefs.flush();
	}

	public void startGameOnBoard(PlayBoardScreen board) {
		this.board = board;
		// Game points are reset before populateBoard; a restore then replaces them with the saved
		// score.
		this.points = 0;
		populateBoard();
	}

	/**
	 * Card index i of the deal goes to the stack whose dealRules entry lists it. Entry 5
	 * {5,15,23,29,33,35} is the devil's six, and the entries after it shift down by one, so the
	 * ten game stacks take entries 0-4 and 6-10. Card 27 is in entry 3 and goes to game stack 3;
	 * card 31 is in entry 7 and goes to game stack 6. Any index not listed, 36 and above, goes to
	 * the deal stack.
	 */
	private void dealCardIndex(int cardIndex, Card card, Date start) {
		int i = 0;
		boolean dealt = false;
		for (int[] stack : dealRules) {
			for (int cIndex : stack) {
				if (cIndex == cardIndex) {
					// this card goes to the stack of dealRules entry i.
					if (i < 5) {
						board.dealCardToGameStack(card, dealCardUpForIndex(cardIndex), i, start);
					} else if (i == 5) {
						board.dealCardToDevilsStack(card, start);
					} else {
						board.dealCardToGameStack(card, dealCardUpForIndex(cardIndex), i - 1, start);
					}
					dealt = true;
				}
			}
			i++;
		}
		if (!dealt) {
			board.dealCardToDealStack(card, start);
		}
	}

	/**
	 * i is the card's position within its dealRules entry. A card is dealt face up when it is last
	 * in its entry: card 20 closes {2,12,20} and is face up, while card 12 is not. The position-5
	 * test only matches the sixth card of the devil's six entry, which is also its last. An index
	 * in no entry gives false.
	 */
	private boolean dealCardUpForIndex(int cardIndex) {
		int i = 0;
		boolean dealUp = false;
		for (int[] stack : dealRules) {
			for (int cIndex : stack) {
				if (cIndex == cardIndex) {
					// Face up if it is the sixth or the last card of its stack.
					if (i == 5) {
						dealUp = true;
					} else if (stack.length == i + 1) {
						dealUp = true;
					}
				}
				i++;
			}
			i = 0;
		}
		return dealUp;
	}

	/**
	 * Returns null unless every column card is face up and the deal stack is empty.
	 */
	public List<MoveItem> getAutoWinMoves() {
		// Only simulate a win once all cards are dealt and face up.
		List<MoveItem> moves = null;
		if (allGameStackCardsUp() && allCardsDealt()) {
			moves = simulateMovesToWin();
		}
		return moves;
	}

	/**
	 * Adds the simulated win's points to both the game and the career score, only while
	 * autoWinScoreBugEnabled is set.
	 */
	public void startAutoPlay() {
		if (autoWinScoreBugEnabled) {
			// Run a win simulation on a copy of the board and add its points to the score.
			SimulationBoard simBoard = new SimulationBoard(board.getGameStacks(), board.getFinalStacks(),
					board.getDevilsSixStack(), board.getDealStack());
			simBoard.simulateWin();
			addPointsWithRankCheck(simBoard.getSimulatedPoints(), true);
		}
	}

	/**
	 * Has side effects: a won board pauses play and records the win score.
	 */
	public boolean isWinningState() {
		// Look at stack.. if any does not have 13 cards, game not won

		boolean won = false;
		// The game is won when every final stack holds 13 cards.
		int fullStackCount = 0;

		for (Stack stack : this.board.getFinalStacks()) {
			if (stack.getCards().size() == 13) {
				fullStackCount++;
			}
		}

		if (fullStackCount == this.board.getFinalStacks().size()) {
			won = true;

			// Add up user points here.
			saveWinScoreForCurrentGame();

		}

		return won;
	}

	public boolean isLosingState() {
		// Has no hint.
		return getHint(false) == null;
	}

	private boolean allGameStackCardsUp() {
		// Look through stacks. Return false if any is not all up.
		boolean allCardsUp = true;
		for (Stack stack : this.board.getGameStacks()) {
			for (CardView card : stack.getCards()) {
				if (!card.isFaceUp()) {
					allCardsUp = false;
					break;
				}
			}
		}
		return allCardsUp;
	}

	private boolean allCardsDealt() {
		// True when the deal stack is empty.
		return this.board.getDealStack().getCards().size() <= 0;
	}

	private List<MoveItem> simulateMovesToWin() {
		SimulationBoard simBoard = new SimulationBoard(this.board.getGameStacks(), this.board.getFinalStacks(),
				this.board.getDevilsSixStack(), this.board.getDealStack());
		return simBoard.simulateWin();
	}

	@Override
	public void startMove() {
		moves++;
		// Points and career score are recorded before the move so undoMove can put both back.
		moveHistory.add(new Move(points, User.getInstance().getCareerScore()));
	}

	@Override
	public void endMove() {
		saveGameState();
	}

	/**
	 * Appends to the last Move, so startMove must have run first; with an empty history the get
	 * throws IndexOutOfBoundsException.
	 */
	@Override
	public void recordCardMovement(Card card, Stack fromStack, Stack toStack, boolean toFlipped) {
		// Get last move for model object, add move item.

		moveHistory.get(moveHistory.size() - 1).getMoveItems().add(new MoveItem(card.getId(),
				getNameForStack(fromStack), getNameForStack(toStack), toFlipped));

		// Only moves into a final stack from a column or the devil's six score here; moves from
		// the deal stack earn nothing.
		if (board.getFinalStacks().contains(toStack)) {
			if (board.getGameStacks().contains(fromStack)) {
				// Points for a column to final stack move.
				addPointsWithRankCheck(ScoreRuleManager.getPointsForColumnMove(), true);
			} else if (board.getDevilsSixStack() == fromStack) {
				// Points for a devil's six to final stack move.
				addPointsWithRankCheck(ScoreRuleManager.getPointsForDevilsMove(), true);
			}
			// isWinningState has already saved the win score. This second call adds no points
			// because winRecorded blocks a second count, but the best-score check and the user
			// save run again.
			if (isWinningState()) {
				saveWinScoreForCurrentGame();
			}
		}
	}

	/**
	 * The career score always grows by pointsToAdd; the game score grows only when addToGameToo is
	 * set.
	 */
	private void addPointsWithRankCheck(int pointsToAdd, boolean addToGameToo) {
		// Get rank, check if change.

		Rank before = User.getInstance().getRank();
		Logger.log("DEBUG", "Before  : Rank Id :" + before.getId() + "..points..:" + this.points);
		if (addToGameToo) {
			points += pointsToAdd;
		}
		User.getInstance().addPointsToScore(pointsToAdd);
		Rank after = User.getInstance().getRank();
		Logger.log("DEBUG", "After : Rank Id :" + after.getId() + "..points..:" + this.points);
		compareRanks(before, after);
	}

	/**
	 * Any change of id sets the flag and shows the popup. The flag is cleared only when a board is
	 * populated.
	 */
	private void compareRanks(Rank before, Rank after) {
		if (before.getId() != after.getId()) {
			showRankPromotion = true;
			board.showRankPromotionPopup(after);
		}
	}

	public boolean undoMove() {
		boolean moveUndone = false;
		if (moveHistory != null && !moveHistory.isEmpty()) {

			Move lastMove = moveHistory.get(moveHistory.size() - 1);
			MoveItem firstItem = lastMove.getMoveItems().get(0);
			if (firstItem != null) {
				Stack firstStack = getStackForName(firstItem.getFromStack());
				if (firstStack instanceof DealStack) {
					// Moves from the deal stack are undone in reverse order.
					for (int i = lastMove.getMoveItems().size() - 1; i >= 0; i--) {
						// Returning the items backwards puts the last-dealt card back first, so
						// the pile regains its former order.
						undoMoveItem(lastMove.getMoveItems().get(i));
					}
				} else {
					for (MoveItem item : lastMove.getMoveItems()) {
						undoMoveItem(item);
					}
				}
			}
			// The Move holds the points and career score from before it, so both return to their
			// pre-move values whatever the move earned.
			this.points = lastMove.getPoints();
			User.getInstance().setCareerScore(lastMove.getCareerScore());
			// Remove entry as history of undos no longer needed
			this.moveHistory.remove(lastMove);
			// Undos count as moves too, so hasMoveToUndo stays true after the history is empty;
			// undoMove then returns false.
			moves++;
			moveUndone = true;
			// Usage is only counted while some remain, so undos_used never rises past
			// undos_allowed here. The undo itself happens either way.
			if (getUndosRemaining() > 0) {
				undosUsed++;
				Preferences prefs = Gdx.app.getPreferences("CS Preferences");
				prefs.putInteger("undos_used", undosUsed);
				prefs.flush();
			}
			saveGameState();
			SoundPlayer.getInstance().playUndoSound();
		}
		return moveUndone;
	}

	private void undoMoveItem(MoveItem item) {
		// From and to are swapped: the card leaves the stack it was moved to and returns to where
		// it came from. If it is no longer found there, the item is skipped.
		Stack newStack = getStackForName(item.getFromStack());
		Stack oldStack = getStackForName(item.getToStack());
		@SuppressWarnings("unused")
		Card dragCard = this.deck.getCards().get(item.getCardId());
		CardView cardView = null;
		for (CardView moveCard : oldStack.getCards()) {
			if (moveCard.getCard().getId() == item.getCardId()) {
				cardView = moveCard;
				break;
			}
		}
		if (cardView != null) {
			if (newStack == board.getDealStack()) {
				// Cards returned to the deal stack are turned face down.
				cardView.setFaceUp(false);
			} else if (item.isFlip()) {
				// The card uncovered by this move was flipped, so turn it back.
				if (newStack.getCards().size() > 0) {
					// The uncovered card is turned face down before the moved card is put back on
					// top of it; the other order would turn the returned card instead.
					newStack.getLastCard().setFaceUp(false);
				}
			}
			newStack.addCardAutomatically(cardView, CardMoveSoundType.MUTE);
		}
	}

	/**
	 * The order decides which hint wins. Per column it tries a final-stack move, then a king move,
	 * then a column move; the deal pile comes last. isLosingState passes useHint false so nothing
	 * is counted.
	 */
	public Hint getHint(boolean useHint) {
		// Check the devil's six stack, then the game stacks, then the deal stack.
		Hint hint = null;

		if (board.getDevilsSixStack().getLastCard() != null) {
			hint = getVictoryRowHint(board.getDevilsSixStack().getLastCard());
		}

		if (hint == null) {
			// Check for Victory Row obviousness.
			for (GameStack stackToCheck : board.getGameStacks()) {
				if (stackToCheck.getCards().size() > 0) {
					CardView card = stackToCheck.getLastCard();
					hint = getVictoryRowHint(card);
					if (hint != null) {
						break;
					}

					// Check for King Hint next, as this is exclusive of column to column moves.
					hint = getKingHint(stackToCheck);
					if (hint != null) {
						break;
					}

					// Check for a column the draggable cards of this stack can move to.
					hint = getColumnToColumnHint(stackToCheck);
					if (hint != null) {
						break;
					}
				}
			}
		}

		// Check for deal stack..
		if (hint == null && board.getDealStack().getCards().size() > 0) {
			// A hint without a card points at the deal pile.
			hint = new Hint(null, board.getDealStack());
		}

		if (hint != null && useHint) {
			// A hint is only counted while some remain; the hint is returned either way.
			if (getHintsRemaining() > 0) {
				hintsUsed++;
				Preferences prefs = Gdx.app.getPreferences("CS Preferences");
				prefs.putInteger("hints_used", hintsUsed);
				prefs.flush();
			}
		}

		return hint;
	}

	private Hint getVictoryRowHint(CardView card) {
		Hint hint = null;
		for (FinalStack vStack : board.getFinalStacks()) {
			if (vStack.canAddCardManually(card)) {
				hint = new Hint(card, vStack);
				break;
			}
		}

		return hint;
	}

	private Hint getKingHint(GameStack stack) {
		Hint hint = null;
		// Walks from the top card down while cards stay draggable, stopping at index 1. A king
		// already at the bottom of a column gains nothing from moving to an empty one.
		for (int i = stack.getCards().size() - 1; i > 0; i--) {
			CardView card = stack.getCards().get(i);
			if (!stack.canDragCard(card)) {
				break;
			}
			if (card.getCard().getValue() == 13) {
				for (GameStack checkStack : board.getGameStacks()) {
					if (checkStack != stack && checkStack.getCards().size() == 0) {
						hint = new Hint(card, checkStack);
						return hint;
					}
				}
			}
		}
		return hint;
	}

	private Hint getColumnToColumnHint(GameStack stack) {
		Hint hint = null;
		// Unlike getKingHint this includes the bottom card. Empty destinations are skipped, so
		// only non-empty columns are offered.
		for (int i = stack.getCards().size() - 1; i >= 0; i--) {
			CardView card = stack.getCards().get(i);
			CardView parentCard = null;
			if (i > 0) {
				// Kings to empty columns are handled by getKingHint.
				parentCard = stack.getCards().get(i - 1);
			}
			if (!stack.canDragCard(card)) {
				break;
			}
			for (GameStack checkStack : board.getGameStacks()) {
				if (checkStack != stack) {
					if (checkStack.canAddCardManually(card)) {
						if (checkStack.getCards().size() > 0) {
							CardView destParent = checkStack.getLastCard();
							// A move onto a card of the same value as the current parent only
							// trades one parent for an equal one, so it is not offered.
							if (parentCard != null && destParent.getCard().getValue() == parentCard.getCard().getValue()) {
								// alternative parent column need not be considered.
							} else {
								hint = new Hint(card, checkStack);
								return hint;
							}
						}
					}
				}
			}
		}
		return hint;
	}

	// Convertion methods
	public Stack getStackForName(String name) {
		// Inverse of getNameForStack. These names are saved in the move history, so both methods
		// must change together. "column3" gives game stack index 2. A zone name gives a final
		// stack base (h 0, c 2, d 4, s 6) plus its digit minus one, so "d2zone" is 5. A column
		// number that fails to parse or is out of range leaves null.
		Stack stack = null;
		if (name.equalsIgnoreCase("dealPile")) {
			stack = board.getDealStack();
		} else if (name.equalsIgnoreCase("upperDeck")) {
			stack = board.getDevilsSixStack();
		} else if (name.startsWith("column")) {
			try {
				String numString = name.replaceFirst("column", "");
				int index = Integer.parseInt(numString);
				stack = board.getGameStacks().get(index - 1);
			} catch (Exception e) {
			}
		} else if (name.endsWith("zone")) {

			int count = 0;
			char t = name.charAt(0);
			switch (t) {
			case 'c':
				count = 2;
				break;
			case 'd':
				count = 4;
				break;
			case 's':
				count = 6;
				break;
			}

			String numString = name.substring(1, 2);
			int index = Integer.parseInt(numString);

			count = count + index - 1;
			stack = board.getFinalStacks().get(count);
		}
		return stack;
	}

	public String getNameForStack(Stack stack) {
		String name = null;
		if (stack == board.getDealStack()) {
			name = "dealPile";
		} else if (stack == board.getDevilsSixStack()) {
			name = "upperDeck";
		} else if (board.getGameStacks().contains(stack)) {
			int nameIndex = board.getGameStacks().indexOf(stack) + 1;
			name = "column" + nameIndex;
		} else if (board.getFinalStacks().contains(stack)) {
			// 0-1 = Hearts
			// 2-3 = Clubs
			// 4-5 = Diamonds
			// 6-7 = Spades
			// also there has to be an id.
			int index = board.getFinalStacks().indexOf(stack);
			// id is 1 for even and 2 for odd indices, so index 5 gives "d2zone", which
			// getStackForName maps back to 5.
			int id = (index % 2) + 1;

			String type = "h";
			if (index > 5) {
				type = "s";
			} else if (index > 3) {
				type = "d";
			} else if (index > 1) {
				type = "c";
			}

			name = type + id + "zone";
		}
		return name;
	}

	/**
	 * Same mapping as the final-stack branch of getNameForStack; keep the two in step.
	 */
	public String getNameForVictoryStack(int index) {

		// 0-1 = Hearts
		// 2-3 = Clubs
		// 4-5 = Diamonds
		// 6-7 = Spades
		// also there has to be an id.
		int id = (index % 2) + 1;

		String type = "h";
		if (index > 5) {
			type = "s";
		} else if (index > 3) {
			type = "d";
		} else if (index > 1) {
			type = "c";
		}

		return type + id + "zone";
	}

	/**
	 * Reads preferences on every call so counts changed elsewhere take effect. In the easy demo an
	 * exhausted count is reported as -1.
	 */
	public int getUndosRemaining() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		this.undosAllowed = prefs.getInteger("undos_allowed", 10);
		this.undosUsed = prefs.getInteger("undos_used", 0);
		int remaining = this.undosAllowed - undosUsed;
		if (isEasyDemo && remaining <= 0) {
			remaining = -1;
		}
		return remaining;
	}

	/**
	 * Same rules as getUndosRemaining.
	 */
	public int getHintsRemaining() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		this.hintsAllowed = prefs.getInteger("hints_allowed", 10);
		this.hintsUsed = prefs.getInteger("hints_used", 0);
		int remaining = this.hintsAllowed - hintsUsed;
		if (isEasyDemo && remaining <= 0) {
			remaining = -1;
		}
		return remaining;
	}

	private class PrefsWriter implements Runnable {

		String key;
		Object value;

		PrefsWriter(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void run() {
			try {
				Preferences prefs = Gdx.app.getPreferences("CS Preferences");
				Json json = new Json();
				prefs.putString(this.key, json.toJson(this.value));
				prefs.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void saveGameState() {

		List<List<Card>> finalstacks = new ArrayList<List<Card>>();
		for (Stack st : board.getFinalStacks()) {
			List<Card> cards = new ArrayList<Card>();
			for (CardView card : st.getCards()) {
				Card duplicate = card.getCard();
				// The view's face-up state is written into the card so it is saved with it.
				duplicate.setFaceUp(card.isFaceUp());
				cards.add(duplicate);
			}
			finalstacks.add(cards);
		}

		List<List<Card>> gamestacks = new ArrayList<List<Card>>();
		for (Stack st : board.getGameStacks()) {
			List<Card> cards = new ArrayList<Card>();
			for (CardView card : st.getCards()) {
				Card duplicate = card.getCard();
				duplicate.setFaceUp(card.isFaceUp());
				cards.add(duplicate);
			}
			gamestacks.add(cards);
		}

		List<Card> dealStack = new ArrayList<Card>();
		for (CardView card : board.getDealStack().getCards()) {
			Card duplicate = card.getCard();
			duplicate.setFaceUp(card.isFaceUp());
			dealStack.add(duplicate);
		}

		List<Card> devilsCards = new ArrayList<Card>();
		for (CardView card : board.getDevilsSixStack().getCards()) {
			Card duplicate = card.getCard();
			duplicate.setFaceUp(card.isFaceUp());
			devilsCards.add(duplicate);
		}

		GameState state = new GameState(dealStack, devilsCards, finalstacks, gamestacks, moveHistory, moves, points,
				board.getPlaySeconds());

		// Serialize and store the state and then the user on this thread, while play waits, so
		// neither is read while a move changes it and a later save never lands before an earlier.
		new PrefsWriter(GameState.CURRENT_BOARD_STATE, state).run();
		new PrefsWriter("user_data", User.getInstance()).run();
	}

	public void saveUser() {
		new PrefsWriter("user_data", User.getInstance()).run();
	}

	public void saveDeck() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		Json json = new Json();
		prefs.putString(GameState.CURRENT_DECK, json.toJson(deck));
		prefs.flush();
	}

	public void saveWinScoreForCurrentGame() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		final int dealNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);
		long time = board.getPlaySeconds();
		// Always pause to prevent points being lost due to accumulatingtime at end.
		board.pause();

		// The win is only counted once per game.
		if (!winRecorded) {
			winRecorded = true;

			// Time bonus is added to the career score only.
			bonusPoints = ScoreRuleManager.getPointsForTimeBonus(board.getPlaySeconds());
			addPointsWithRankCheck(bonusPoints, false);
			// Play winning points always added.
			addPointsWithRankCheck(ScoreRuleManager.getPointsForWin(), true);

			// Count the victory and check for a rank change.
			Rank before = User.getInstance().getRank();
			User.getInstance().setCareerVictory(User.getInstance().getCareerVictory() + 1);
			Rank after = User.getInstance().getRank();
			compareRanks(before, after);
		}

		// Check score.
		int bestScore = prefs.getInteger("game_score_lose_" + dealNumber, 0);
		long bestTime = prefs.getLong("game_time_lose_" + dealNumber, 0);
		// Points plus the time bonus are compared with the best stored for this deal number; on an
		// equal score the shorter time wins. The key holds the deal number only, not the pack.
		if ((points + bonusPoints > bestScore) || (points + bonusPoints == bestScore && time < bestTime)) {
			// Store best score and time.
			prefs.putInteger("game_score_lose_" + dealNumber, points + bonusPoints);
			prefs.putLong("game_time_lose_" + dealNumber, time);
			prefs.flush();
		}
		saveUser();
	}

	public void finishCompleteGame() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");

		prefs.remove(GameState.CURRENT_DECK);
		prefs.remove(GameState.CURRENT_PACK);
		prefs.remove(GameState.CURRENT_GAME_NUMBER);
		prefs.remove(GameState.CURRENT_BOARD_STATE);
		prefs.remove("restore");

		prefs.flush();
	}

	public void saveLossScoreForCurrentGame() {

		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		String packName = prefs.getString(GameState.CURRENT_PACK, "");
		int dealNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);
		saveLossScoreForGame(packName, dealNumber);
	}

	public void saveLossScoreForGame(String packName, int dealNumber) {

		Preferences prefs = Gdx.app.getPreferences("CS Preferences");

		long time = board.getPlaySeconds();
		// Always pause to prevent points being lost due to accumulatingtime at end.
		board.pause();

		// Compare score and save if higher.

		// Check score.
		int highScore = prefs.getInteger("game_score_win_" + dealNumber, 0);
		long highTime = prefs.getLong("game_time_win_" + dealNumber, 0l);
		// On equal points the shorter time replaces the record. With no record, a score of 0 is
		// never stored, since time cannot fall below the default 0.
		if (points > highScore || (points == highScore && time < highTime)) {
			// Store best score and time.
			prefs.putInteger("game_score_win_" + dealNumber, points);
			prefs.putLong("game_time_win_" + dealNumber, time);

		}

		// must clear this to know for later if we are entering a new game or restoring a
		// current one that maybe paused
		prefs.remove(GameState.CURRENT_DECK);
		prefs.remove("restore");
		prefs.flush();
	}

	public void prepareForReplay() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		prefs.putBoolean("replay", true);
		prefs.remove("restore");
		prefs.flush();
	}

	public void replayLastDeck() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		Json json = new Json();
		deck = json.fromJson(Deal.class, prefs.getString(GameState.CURRENT_DECK));
	}

	public void restoreLastGame() {

		float pps = board.getPixelsPerSecond();
		// Speed is raised to Integer.MAX_VALUE while cards are restored; the saved value is put
		// back only at the end.
		board.setPixelsPerSecond(Integer.MAX_VALUE);

		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		Json json = new Json();
		deck = json.fromJson(Deal.class, prefs.getString(GameState.CURRENT_DECK));
		GameState last = json.fromJson(GameState.class, prefs.getString(GameState.CURRENT_BOARD_STATE));

		for (Card card : last.getDealStack()) {
			CardView cardView = new CardView(card, card.isFaceUp(), board);
			board.getDealStack().restoreCard(cardView);
		}

		for (Card card : last.getDevilsStack()) {
			CardView cardView = new CardView(card, card.isFaceUp(), board);
			board.getDevilsSixStack().restoreCard(cardView);
		}

		// Saved stacks are restored by position, so the final and game stack lists must be in the
		// same order as when saveGameState wrote them.
		int column = 0;
		for (List<Card> cards : last.getWinStacks()) {
			for (Card card : cards) {
				CardView cardView = new CardView(card, card.isFaceUp(), board);
				board.getFinalStacks().get(column).restoreCard(cardView);
			}
			column++;
		}

		column = 0;
		for (List<Card> cards : last.getGameStacks()) {
			for (Card card : cards) {
				CardView cardView = new CardView(card, card.isFaceUp(), board);
				board.getGameStacks().get(column).restoreCard(cardView);
			}
			column++;
		}
		// The restored history keeps each move's pre-move points, so undo still works after a
		// restore.
		moveHistory = last.getUndos();
		points = last.getScore();
		moves = last.getMoves();

		// restore running game time.
		board.restorePlaySeconds(last.getTime());

		board.setPixelsPerSecond(pps);
		board.setStageReady(true);
	}

	/**
	 * Both the deck and the pack must be stored. saveLossScoreForGame and finishCompleteGame
	 * remove the deck, which ends the saved game.
	 */
	public boolean hasSavedGame() {
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		String deckJson = prefs.getString(GameState.CURRENT_DECK, null);
		String packName = prefs.getString(GameState.CURRENT_PACK, null);
		return (deckJson != null && packName != null);
	}

	public boolean hasMoveToUndo() {
		return moves > 0;
	}

	public int getPoints() {
		return points;
	}

	public int getBonusPoints() {
		return bonusPoints;
	}

	public long getTime() {
		long time = 0l;
		if (board != null) {
			time = board.getPlaySeconds();
		}
		return time;
	}

	public long getCareerPoints() {
		return User.getInstance().getCareerScore();
	}
}
