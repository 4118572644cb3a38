package com.welvera.churchill.managers.helper;

import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.MoveItem;
import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.DealStack;
import com.welvera.churchill.views.cards.DevilsSixStack;
import com.welvera.churchill.views.cards.FinalStack;
import com.welvera.churchill.views.cards.GameStack;
import com.welvera.churchill.views.cards.InteractionCardScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * A virtual class board that is a copy of another board.
 * In other words, the state of this class is the same as some other board.
 * This class can be used to simulate win moves with as little effort as possible.
 */
public class SimulationBoard implements InteractionCardScreen {
	
	private List<GameStack> gameStacks = new ArrayList<GameStack>();
	
	/*
	 * This list only contains card info (suit, value), not CardView.
	 */
	private List<List<Card>> finalStacks = new ArrayList<List<Card>>();	
		
	private DevilsSixStack devilsSixStack;
	
	private DealStack dealStack;
	
	/**
	 * Points earned by the simulated moves.
	 */
	private int simulatedPoints = 0;
	
	/**
	 * Every stack is rebuilt from new CardViews, so moves made here never change the source
	 * stacks. The Card objects themselves are passed along as they are. All copies are added with
	 * MUTE so no sounds play while copying.
	 */
	public SimulationBoard(ArrayList<GameStack> gameStacks, ArrayList<FinalStack> finalStacks,
			DevilsSixStack devilsSixStack, DealStack dealStack) {
		/*
		 * Put the DevilsSix CardView in its correct spot.
		 */
		this.devilsSixStack = new DevilsSixStack(devilsSixStack.getBounds().getX(), devilsSixStack.getBounds().getY());
		for (CardView cardView : devilsSixStack.getCards()) {
			// Copies are bound to this board, whose interaction methods below do nothing.
			CardView cardViewCopy = new CardView(cardView.getCard(), cardView.isFaceUp(), this);			
			this.devilsSixStack.addCardAutomatically(cardViewCopy, CardMoveSoundType.MUTE); 
		}
		
		/*
		 *  Put the Deal CardView in its correct spot.
		 */		
		this.dealStack = new DealStack(dealStack.getBounds().getX(), dealStack.getBounds().getY(), this);
		for (CardView cardView : dealStack.getCards()) {
			CardView cardViewCopy = new CardView(cardView.getCard(), cardView.isFaceUp(), this);
			this.dealStack.addCardAutomatically(cardViewCopy, CardMoveSoundType.MUTE);
		}			
		
		/*
		 * Copy the column state. 
		 */
		for (GameStack gameStack : gameStacks) {
			GameStack gameStackCopy = new GameStack(gameStack.getBounds().getX(), gameStack.getBounds().getY());
			for (CardView cardView : gameStack.getCards()) {
				CardView cardViewCopy = new CardView(cardView.getCard(), cardView.isFaceUp(), this);
				gameStackCopy.addCardAutomatically(cardViewCopy, CardMoveSoundType.MUTE); 
			}			
			this.gameStacks.add(gameStackCopy);
		}		
		
		/*
		 * Copy the victory stacks, AKA final stacks. 
		 */			
		for (FinalStack finalStack : finalStacks) {
			// Final stacks keep only the Card, since canAddCardToFinalStack needs just suit and
			// value.
			List<Card> finalStackList = new ArrayList<Card>();
			for (CardView cardView : finalStack.getCards()) {
				finalStackList.add(cardView.getCard());
			}
			this.finalStacks.add(finalStackList);
		}			
	}
	
	/**
	 * Initiate the simulation. This is the public hook to start simulation.
	 * @return a List<MoveItem> of all of the moves that need to occur
	 * to automatically finish the game.
	 * Returns null if it is a losing game.
	 */
	public List<MoveItem> simulateWin() {
		boolean isWinningState = false;
		boolean moveMade = false;
		List<MoveItem> moves = new ArrayList<MoveItem>();
		// Each round tries the Devil's Six card before any column, and at most one move is made
		// per round. The loop ends on a win or when a round makes no move. Only moves onto final
		// stacks are tried, and the deal stack is never drawn from, so a position that needs other
		// moves returns null.
		do {
			moveMade = false;
			if (isWinningState()) {
				isWinningState = true;
			} else {
				MoveItem moveItem = moveNextDevilsCardToFinal();
				if (moveItem == null) {
					moveItem = moveNextColumnCardToFinal();
				}
				if (moveItem != null) {
					moves.add(moveItem);
					moveMade = true;
				}
			}
		} while(moveMade == true && isWinningState == false);
		if (isWinningState == false) {
			// null means no win was reached. An empty list means the board was already won.
			moves = null;
		}
		return moves;
	}
	
	private boolean isWinningState() {
		/*
		 * Do this by checking for a full complement of Final Stacks: 13 cards each.
		 */
		int fullWinStackCount = 0;
		
		for (List<Card> finalStackList : this.finalStacks) {
			if (finalStackList.size() == 13) {
				fullWinStackCount++;
			}
		}
		
		// With no final stacks this counts as a win straight away.
		if (fullWinStackCount == finalStacks.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Move the next DevilsSix card to a final stack, if we can.
	 * @return The MoveItem that represents the move, or null if none was made.
	 */
	private MoveItem moveNextDevilsCardToFinal() {
		MoveItem moveItem = null;
		// Only the top card of the Devil's Six stack is considered.
		CardView cv = devilsSixStack.getLastCard();
		if (cv != null) {
			List<Card> victoryStackList = null;
			for (List<Card> victoryStack : finalStacks) {
				if (canAddCardToFinalStack(cv.getCard(), victoryStack)) {
					victoryStackList = victoryStack;
					break;
				}
			}
			if (victoryStackList != null) {
				victoryStackList.add(cv.getCard());
				devilsSixStack.removeCard(cv);
				
				String oldStack = "upperDeck";
				// The first final stack that accepts the card is used, and its index gives the
				// target name.
				String newStack = GameStateManager.getInstance().getNameForVictoryStack(
						finalStacks.indexOf(victoryStackList));
				
				simulatedPoints += ScoreRuleManager.getPointsForDevilsMove();
				moveItem = new MoveItem(cv.getCard().getId(), oldStack, newStack, false /* flip */);
			}
		}
		return moveItem;
	}
	
	/**
	 * An empty stack takes only a value of 1. Otherwise the card must match the top card's suit,
	 * compared without case, and be exactly one higher.
	 */
	private boolean canAddCardToFinalStack(Card card, List<Card> cardList) {
		/*
		 * If a CardList is length 0, we can only add an Ace.
		 */
		if (cardList.size() == 0) {
			if (card.getValue() == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			/*
			 * See if the card we're trying to add has one more value and is the same suit.
			 */
			Card c = cardList.get(cardList.size() - 1);
			if ((c.getSuit().equalsIgnoreCase(card.getSuit())) && 
					((c.getValue() + 1) == (card.getValue()))) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Move the next GameStack card to a final stack, if we can.
	 * @return The MoveItem that represents the move, or null if none was made.
	 */
	private MoveItem moveNextColumnCardToFinal() {
		MoveItem moveItem = null;

		// Columns are scanned left to right, and the first playable top card is moved.
		for (GameStack gameStack : gameStacks) {
			CardView cv = gameStack.getLastCard();
			if (cv != null) {
				List<Card> victoryStackList = null;
				for (List<Card> victoryStack : finalStacks) {
					if (canAddCardToFinalStack(cv.getCard(), victoryStack)) {
						victoryStackList = victoryStack;
						break;
					}
				}
				if (victoryStackList != null) {
					victoryStackList.add(cv.getCard());
					gameStack.removeCard(cv);
					
					// Column names are 1-based, so index 0 is "column1".
					String oldStack = "column" + 
							(gameStacks.indexOf(gameStack) + 1);
					String newStack = GameStateManager.getInstance().getNameForVictoryStack(
							finalStacks.indexOf(victoryStackList));
					
					simulatedPoints += ScoreRuleManager.getPointsForColumnMove();
					moveItem = new MoveItem(cv.getCard().getId(), oldStack, newStack, false /* flip */);
					// Stop after one move so the caller can give the Devil's Six stack priority
					// again.
					break;
				}
			}
		}
		return moveItem;
	}
	
	public List<GameStack> getGameStacks() {
		return gameStacks;
	}

	public List<List<Card>> getFinalStacks() {
		return finalStacks;
	}

	public DevilsSixStack getDevilsSixStack() {
		return devilsSixStack;
	}

	public DealStack getDealStack() {
		return dealStack;
	}

	/**
	 * This class is NOT to be interacted with by the player of the game.
	 * These methods do nothing.
	 */
	@Override
	public void detectCollision(CardView cardView, float cardStartX, float cardStartY) {} // noop

	@Override
	public void cardDoubleTap(CardView cardView) {}  // noop

	@Override
	public void deckTap() {}  // noop
	
	@Override
	public void showPopupForRotation() {}  // noop
	
	@Override
	public void showPopupForDevilsCard() {}  // noop
	
	/**
	 * Reports the largest float speed so simulated moves take no real time.
	 */
	@Override
	public float getPixelsPerSecond() {
		return Float.MAX_VALUE;
	}

	@Override
	public void lockInteraction(float time) {}

	@Override
	public boolean isInteractionLocked() {
		// Never locked, so simulated moves are never held back.
		return false;
	}
	
	@Override
	public void playCardMoveSound(float totalTime, CardMoveSoundType sound) {}

	@Override
	public void playDeckAnimationSound() {}

	@Override
	public void setInitialDealDone(boolean done) {}

	public int getSimulatedPoints() {
		return simulatedPoints;
	}

	public void setSimulatedPoints(int simulatedPoints) {
		this.simulatedPoints = simulatedPoints;
	}

}
