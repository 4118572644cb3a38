/*
 * Tableau column that grows downward from y 950. An empty column takes only a 13; otherwise it
 * takes a card one lower and of the other colour, and it never takes an ace. A card coming from a
 * DevilsSixStack is refused, and the screen shows a popup instead. Adding or removing cards
 * recomputes the column's height, base and bounds, and a removal turns the new top face up.
 */
package com.welvera.churchill.views.cards;

import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.utils.CardValue;

public class GameStack extends Stack {

    public GameStack(float x, float y) {
        super(x, y);
    }

    public boolean canAddCardManually(CardView cardView) {

        // Aces are refused before any other test, even on an empty column.
        if (cardView.getCard().getValue() == 1) {
            return false;
        }

        if (cards.isEmpty()) {
            if (cardView.getCard().getValue() == 13) {
                // The popup case leaves the branch and falls through to the final false.
                if (cardView.getStack() instanceof DevilsSixStack) {
                    cardView.showPopupForDevilsCard();
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            CardView lastCard = cards.get(cards.size() - 1);
            if (CardValue.getColor(cardView) != CardValue.getColor(lastCard) && lastCard.getCard().getValue() - 1 == cardView.getCard().getValue()) {
                if (cardView.getStack() instanceof DevilsSixStack) {
                    cardView.showPopupForDevilsCard();
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    protected void setPositionOfNewCard(CardView newCard, CardMoveSoundType sound) {
        updateHeightOfStack();
        // Index 0 gets offset CARD_HEIGHT_LARGE, so the first card's bottom sits at 950 minus that
        // height and its top at 950; later cards step lower.
        newCard.animateTo(baseX, 950 - verticalOffsetForCard(newCard), sound);
    }

    /**
     * Refuses only when the bottom card is a face-up 13; empty columns and all other cases accept.
     */
    public boolean willAcceptDealFromDeck() {
        if (cards.size() > 0) {
            CardView firstCard = cards.get(0);
            if (firstCard.getCard().getValue() == 13 && firstCard.isFaceUp()) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Walks the chain from the touched card. Each card with a follower must be face up, one higher
     * than the follower and of the other colour. The last card is never tested, so a lone top card
     * can always be dragged.
     */
    public boolean canDragCard(CardView cardView) {
        CardView current = cardView;
        while (current.getAttachedCard() != null) {
            if (current.isFaceUp() && current.getCard().getValue() == current.getAttachedCard().getCard().getValue() + 1 && CardValue.getColor(current) != CardValue.getColor(current.getAttachedCard())) {
            } else {
                return false;
            }
            current = current.getAttachedCard();
        }
        return true;
    }

    protected void addCard(CardView cardView, CardMoveSoundType sound) {
        super.addCard(cardView, sound);
    }

    public void removeCard(CardView cardView) {
        super.removeCard(cardView);
        // The card left on top is revealed.
        if (!cards.isEmpty()) {
            cards.get(cards.size() - 1).setFaceUp(true);
        }
        updateHeightOfStack();
    }

    private void updateHeightOfStack() {
        // Height is the large card height plus the spacing of every card held, and baseY moves
        // down so bounds span from 950 to the lowest card.
        height = verticalOffsetForCardIndex(cards.size());
        baseY = 950 - height;
        updateRectangleBounds();
    }

    public float verticalOffsetForCardIndex(int cardIndex) {

        float location = Constants.CARD_HEIGHT_LARGE;
        for (int i = 0; i < cardIndex; i++) {
            // For an index at or past the end, every step uses the face-up spacing, even over
            // face-down cards. Only smaller indices look at each card: with cards down, down, up,
            // index 2 gives LARGE + 2 face-down steps, index 3 gives LARGE + 3 face-up steps.
            if (cardIndex >= cards.size()) {
                location += Constants.OFFSET_FACEUP_CARD;
            } else {
                CardView cardView = cards.get(i);
                if (cardView.isFaceUp()) {
                    location += Constants.OFFSET_FACEUP_CARD;
                } else {
                    location += Constants.OFFSET_FACEDOWN_CARD;
                }
            }
        }
        return location;
    }

    /**
     * A card not in the column is measured as if it were the next one added.
     */
    public float verticalOffsetForCard(CardView cardView) {
        int cardIndex = cards.size();
        if(cards.contains(cardView)){
            cardIndex = cards.indexOf(cardView);
        }
        return verticalOffsetForCardIndex(cardIndex);
    }

}
