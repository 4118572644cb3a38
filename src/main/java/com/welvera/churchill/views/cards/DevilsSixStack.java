/*
 * Row filled only by dealing, each card placed 96 px right of the one before. The player cannot
 * drop cards on it, and only its last card can be dragged.
 */
package com.welvera.churchill.views.cards;

import com.welvera.churchill.utils.CardMoveSoundType;

public class DevilsSixStack extends Stack {

    public DevilsSixStack(float x, float y) {
        super(x, y);
    }

    public boolean canAddCardManually(CardView cardView) {
        return false;
    }

    public void addCardAutomatically(CardView cardView, CardMoveSoundType sound) {
        super.addCardAutomatically(cardView, sound);
    }

    protected void setPositionOfNewCard(CardView newCard, CardMoveSoundType sound) {
        if (cards.isEmpty()) {
            newCard.animateTo(baseX, baseY, sound);
        } else {
            // size already includes the new card, so the nth card sits (n-1)*96 px right of base:
            // the first at 0, the third at 192.
            newCard.animateTo(baseX + (cards.size() - 1) * 96, baseY, sound);
        }
    }

    @Override
    public boolean canDragCard(CardView cardView) {
        // lastIndexOf equals the last index only for the top card.
        return cards.lastIndexOf(cardView) == cards.size() - 1;
    }
}
