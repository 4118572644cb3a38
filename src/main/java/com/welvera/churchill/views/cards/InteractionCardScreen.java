/*
 * Callbacks through which cards and stacks reach their owning screen: drop resolution, the
 * interaction lock and move speed used by animations, sounds, popups, deck and double taps, and
 * the deal-complete flag.
 */
package com.welvera.churchill.views.cards;

import com.welvera.churchill.utils.CardMoveSoundType;

public interface InteractionCardScreen {
    void detectCollision(CardView cardView, float initX, float initY);

    float getPixelsPerSecond();

    void lockInteraction(float time);

    boolean isInteractionLocked();

    void playCardMoveSound(float time, CardMoveSoundType sound);

    void setInitialDealDone(boolean done);

    void deckTap();
    void cardDoubleTap(CardView cardView);
    void showPopupForDevilsCard();
    void showPopupForRotation();

    void playDeckAnimationSound();
}
