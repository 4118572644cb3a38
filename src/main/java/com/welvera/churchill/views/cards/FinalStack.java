/*
 * Foundation pile built up by suit from the ace. An empty pile takes only a card of value 1;
 * otherwise it takes the same suit one higher, so a 4 of hearts needs a 3 of hearts on top. A card
 * with others attached is refused. All cards sit at the base point, and any card may start a drag,
 * which moves the whole pile from its first card.
 */
package com.welvera.churchill.views.cards;

import com.welvera.churchill.utils.CardMoveSoundType;

public class FinalStack extends Stack {

    public FinalStack(float x, float y) {
        super(x, y);
    }

    public boolean canAddCardManually(CardView cardView) {
        boolean allowCard = false;
        if (cardView.getAttachedCard() == null) {
            if (cards.isEmpty()) {
                allowCard = cardView.getCard().getValue() == 1;
            } else {
                CardView lastCard = cards.get(cards.size() - 1);
                allowCard = lastCard.getCard().getSuit().equalsIgnoreCase(cardView.getCard().getSuit()) &&
                        lastCard.getCard().getValue() + 1 == cardView.getCard().getValue();
            }
        }
        return allowCard;
    }

    protected void setPositionOfNewCard(CardView newCard, CardMoveSoundType sound) {
        newCard.animateTo(baseX, baseY, sound);
    }

    @Override
    public boolean canDragCard(CardView cardView) {
        return true;
    }
}
