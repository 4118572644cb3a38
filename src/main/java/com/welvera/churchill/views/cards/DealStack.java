/*
 * Deck pile filled only by automatic dealing; the player can neither drop cards on it nor drag
 * from it. Each card lands one pixel further right and up per card held. The first card added
 * plays the deck sound once, and the 68th tells the screen the initial deal is done.
 */
package com.welvera.churchill.views.cards;

import com.welvera.churchill.utils.CardMoveSoundType;

public class DealStack extends Stack {
    private InteractionCardScreen playBoardScreen;
    private boolean hasPlayedFanCard = false;

    public DealStack(float x, float y, InteractionCardScreen playBoardScreen) {
        super(x, y);
        this.playBoardScreen = playBoardScreen;
    }

    public boolean canAddCardManually(CardView cardView) {
        return false;
    }

    public void addCardAutomatically(CardView cardView, CardMoveSoundType sound) {
        super.addCardAutomatically(cardView, sound);
        if (!hasPlayedFanCard) {
            playBoardScreen.playDeckAnimationSound();
            hasPlayedFanCard = true;
        }
        // Checked after the add, so the card that brings the count to 68 completes the deal.
        if (cards.size() == 68) {
            playBoardScreen.setInitialDealDone(true);
        }
    }

    protected void setPositionOfNewCard(CardView newCard, CardMoveSoundType sound) {
        if(cards.isEmpty()){
            newCard.animateTo(baseX, baseY, sound);
        }else {
            // Called after the new card joins the list, so size counts it: the third card sits 3
            // px right of and above base.
            newCard.animateTo(baseX + cards.size(), baseY + cards.size(), sound);
        }
    }

    public boolean canDragCard(CardView cardView) {
        return false;
    }
}
