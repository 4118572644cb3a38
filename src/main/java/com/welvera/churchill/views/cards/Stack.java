/*
 * Base for card piles. It keeps the ordered cards, a base point, a bounds rectangle, and the
 * dragged flag and last-touch time used for ordering. Every add goes through addCard. addCard
 * removes the card from its old stack, makes it the attached card of the current top, appends it,
 * pulls in its own attached cards and then positions it, so a dragged run moves as one. Subclasses
 * decide acceptance, dragging and placement.
 */
package com.welvera.churchill.views.cards;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.utils.CardMoveSoundType;

import java.util.ArrayList;
import java.util.Date;

public abstract class Stack implements Comparable<Stack> {

    protected float width;
    protected float height;
    protected float baseX;
    protected float baseY;
    protected Rectangle bounds;
    protected ArrayList<CardView> cards;
    protected boolean isDragged;
    protected Date lastTouched;

    protected Stack(float x, float y) {
        width = Constants.CARD_WIDTH;
        height = Constants.CARD_HEIGHT;
        baseX = x;
        baseY = y;
        bounds = new Rectangle(x, y, width, height);
        cards = new ArrayList<CardView>();
        lastTouched = new Date();
    }

    /**
     * A player drop is gated by the subclass rule; the card is added only when it returns true.
     */
    public boolean addCardManually(CardView cardView, CardMoveSoundType sound) {

        if (canAddCardManually(cardView)) {
            addCard(cardView, sound);
            return true;
        }
        return false;
    }

    /**
     * Dealing skips the acceptance check.
     */
    public void addCardAutomatically(CardView cardView, CardMoveSoundType sound) {
        addCard(cardView, sound);
    }


    abstract public boolean canDragCard(CardView cardView);

    abstract public boolean canAddCardManually(CardView cardView);

    /**
     * Puts a card back without any check and without sound.
     */
    public void restoreCard(CardView cardView) {
        addCard(cardView, CardMoveSoundType.MUTE);
    }

    public void addToStage(Stage stage) {
        for (int i = 0; i < cards.size(); i++) {
            stage.addActor(cards.get(i));
        }
    }

    public Rectangle getBounds() {
        return bounds;
    }

    protected void updateRectangleBounds() {
        bounds.set(baseX, baseY, width, height);
    }

    protected void addCard(CardView cardView, CardMoveSoundType sound) {
        lastTouched = new Date();
        // The old stack clears the link from its new top, so the card leaves its previous
        // neighbour.
        if (cardView.getStack() != null) {
            cardView.getStack().removeCard(cardView);
        }
        cardView.setStack(this);
        if (cards.isEmpty()) {
            // Each card is drawn one z step above the previous top.
            cardView.setZIndex(1);
        } else {
            CardView lastCard = cards.get(cards.size() - 1);
            cardView.setZIndex(lastCard.getZIndex() + 1);
            // Linking the new card to the old top lets later moves of the top carry it along.
            lastCard.setAttachedCard(cardView);
        }
        cards.add(cardView);

        // Cards stacked on top move along with this one
        CardView attachedCard = cardView.getAttachedCard();
        if (attachedCard != null) {
            // Recursion adds and positions attached cards before this card positions itself;
            // positioning this card then passes a muted move down the chain again.
            addCard(attachedCard, sound);
        }
        setPositionOfNewCard(cardView, sound);
    }

    abstract protected void setPositionOfNewCard(CardView newCard, CardMoveSoundType sound);

    public ArrayList<CardView> getCards() {
        return cards;
    }

    public boolean isDragged() {
        return isDragged;
    }

    public void setDragged(boolean dragged) {
        isDragged = dragged;
    }

    /**
     * Resets z order to match list order, the first card lowest.
     */
    public void updateZIndex() {
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setZIndex(i);
        }
    }

    /**
     * The new top loses its attached link. Removing a card that is not held leaves the list
     * unchanged but still clears that link.
     */
    public void removeCard(CardView cardView) {
        cards.remove(cardView);
        if (!cards.isEmpty()) {
            cards.get(cards.size() - 1).setAttachedCard(null);
        }
    }

    public CardView getLastCard() {
        return !cards.isEmpty() ? cards.get(cards.size() - 1) : null;
    }

    public Date getLastTouched() {
        return lastTouched;
    }

    public void setLastTouched(Date lastTouched) {
        this.lastTouched = lastTouched;
    }

    /**
     * A dragged stack ranks after any other, so an ascending sort puts it last. Otherwise the
     * stack touched earlier ranks first. A null argument gives -1.
     */
    public int compareTo(Stack otherStack) {
        int comparedResult = -1;
        if (otherStack != null) {
            if (isDragged) {
                comparedResult = 1;
            } else {
                if (otherStack.isDragged) {
                    comparedResult = -1;
                } else {
                    comparedResult = lastTouched.compareTo(otherStack.getLastTouched());
                }
            }
        }
        return comparedResult;
    }

    public float getBaseX() {
        return baseX;
    }

    public void setBaseX(float baseX) {
        this.baseX = baseX;
    }

    public float getBaseY() {
        return baseY;
    }

    public void setBaseY(float baseY) {
        this.baseY = baseY;
    }

    /**
     * Disposes each card, then drops the list, so the stack must not be used afterwards.
     */
    public void dispose(){
        for (CardView cardView : cards){
            cardView.dispose();
        }
        cards = null;
    }
}
