/*
 * Draws one playing card as a scene2d Image and passes touch input on it to its Stack and the
 * InteractionCardScreen. A drag moves the card and its chain of attached cards under the pointer.
 * On a FinalStack the drag moves the pile's first card instead. When the drag ends, the screen is
 * asked to resolve the drop, given the start position. A double tap on a GameStack or
 * DevilsSixStack card goes to the screen and opens a short window in which drags are refused.
 * Position changes are ignored while the screen reports interaction locked, and each move resizes
 * the card by its Y against a border line.
 */
package com.welvera.churchill.views.cards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.utils.Logger;

import java.util.Calendar;
import java.util.Date;

public class CardView extends Image {

    private Card card;
    private boolean faceUp;
    private InteractionCardScreen interactionCardScreen;
    private Stack stack;
    /**
     * Next card lying on this one in its stack; moves, positions and animations are passed down
     * this chain, so a card carries every card above it.
     */
    private CardView attachedCard = null;
    /**
     * Hit rectangle kept at the card's position by moveCard and setPosition; its size is set once
     * at construction and later resizing does not change it.
     */
    private Rectangle bounds;
    /**
     * Null until the first double tap; drags are refused while this moment still lies in the
     * future.
     */
    private Date dragAllowedAfter;
    private Preferences prefs;
    // The texture drawn now, loaded for this card alone.
    private Texture texture;


    private DragListener drag = new DragListener() {

        // Card position when the drag began, handed to detectCollision so the screen knows where
        // the move started.
        float startX;
        float startY;

        public void dragStart(InputEvent event, float x, float y, int pointer) {
            // A refused gesture is cancelled here, so the drag and dragStop callbacks do not act
            // on it.
            if (dragAllowed() && stack.canDragCard(CardView.this)) {
                // The fresh time stamp feeds Stack.compareTo, which orders stacks by last touch.
                stack.setLastTouched(new Date());
                startX = getX();
                startY = getY();
                updateCardSize();
            } else {
                cancel();
            }
        }

        public void drag(InputEvent event, float x, float y, int pointer) {
            if (dragAllowed()) {
                stack.setLastTouched(new Date());
                // A dragged stack ranks above every other in Stack.compareTo.
                stack.setDragged(true);
                // A FinalStack pile is moved by its first card, whose attached chain carries the
                // rest.
                if (stack instanceof FinalStack) {
                    stack.getCards().get(0).moveCard(x, y);
                } else {
                    moveCard(x, y);
                }
                updateCardSize();
            }

        }

        public void dragStop(InputEvent event, float x, float y, int pointer) {
            if (dragAllowed()) {
                stack.setDragged(false);
                // The drop is resolved for the same card that was moved, with the start point
                // recorded in dragStart.
                if (stack instanceof FinalStack) {
                    interactionCardScreen.detectCollision(stack.getCards().get(0), startX, startY);
                } else {
                    interactionCardScreen.detectCollision(CardView.this, startX, startY);
                }
            }
        }
    };
    private ClickListener click = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            if (!interactionCardScreen.isInteractionLocked()) {
                Logger.log("DEBUG", "tap count = " + getTapCount());
                if (stack instanceof DealStack) {
                    interactionCardScreen.deckTap();
                } else if (stack instanceof GameStack || stack instanceof DevilsSixStack) {
                    // With the tap interval set to one second in setDragAndClickListeners, a count
                    // above one means a second tap within that time.
                    if (getTapCount() > 1) {
                        // Block dragging briefly so the double tap isn't followed by a drag
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MILLISECOND, Constants.CARD_TAP_DRAG_BLACKOUT);
                        dragAllowedAfter = calendar.getTime();
                        interactionCardScreen.cardDoubleTap(CardView.this);
                    }
                }
            }
        }
    };

    /**
     * Starts with the front image whatever faceUp says. The texture is taken back out of the
     * drawable so that changeCardDrawable can dispose it on the first swap.
     */
    public CardView(Card card, InteractionCardScreen collisionDetector) {
        super(new Texture("cards/cardfront03_" + card.getValue() + card.getSuit() + ".png"));
        texture = ((TextureRegionDrawable) getDrawable()).getRegion().getTexture();
        this.card = card;
        interactionCardScreen = collisionDetector;

        // Size is set before bounds are built so the rectangle gets it; the position here is still
        // 0,0.
        updateCardSize();
        bounds = new Rectangle((int) getX(), (int) getY(), (int) getWidth(), (int) getHeight());

        setDragAndClickListeners();
        prefs = Gdx.app.getPreferences("CS Preferences");
    }

    /**
     * True when the screen is unlocked and either no blackout was set or it has passed; a blackout
     * ending exactly now counts as passed.
     */
    private boolean dragAllowed() {
        Logger.log("DEBUG", "dragAllowed " + dragAllowedAfter);
        return !interactionCardScreen.isInteractionLocked() && (dragAllowedAfter == null || (!dragAllowedAfter.after(new Date())));
    }

    public CardView(Card card, boolean faceUp, InteractionCardScreen collisionDetector) {
        this(card, collisionDetector);
        setFaceUp(faceUp);
    }

    /**
     * Goes through the overridden setPosition, so the position is ignored if interaction is locked
     * at creation.
     */
    public CardView(Card card, InteractionCardScreen collisionDetector, float x, float y) {
        this(card, collisionDetector);
        setPosition(x, y);
    }

    private void updateCardSize() {
        updateCardSize(getY());
    }

    /**
     * A card above the BORDER_CARD_SIZE line gets the normal size; at or below it, the large size.
     */
    private void updateCardSize(float newY) {
        if (newY > Constants.BORDER_CARD_SIZE) {
            setSmallSize();
        } else {
            setLargeSize();
        }
    }

    private void setLargeSize() {
        setSize(Constants.CARD_WIDTH_LARGE, Constants.CARD_HEIGHT_LARGE);
    }

    private void setSmallSize() {
        setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
    }

    private void setDragAndClickListeners() {
        setTouchable(Touchable.enabled);
        // The interval is in seconds, so taps up to one second apart count toward getTapCount.
        click.setTapCountInterval(1);
        addListener(drag);
        addListener(click);
    }

    public CardView getAttachedCard() {
        return attachedCard;
    }

    public void setAttachedCard(CardView attachedCard) {
        attachCard(attachedCard);
    }

    public void attachCard(CardView cardToAttach) {
        attachedCard = cardToAttach;
    }

    /**
     * x and y are pointer coordinates local to the card, so moveBy puts the card's centre under
     * the pointer. The same x, y go to the attached card, which moves by the same offset when its
     * size matches this one.
     */
    public void moveCard(float x, float y) {
        if (!interactionCardScreen.isInteractionLocked()) {
            moveBy(x - getWidth() / 2, y - getHeight() / 2);
            bounds.setPosition(getX(), getY());
            if (attachedCard != null) {
                attachedCard.moveCard(x, y);
            }
            // Dropping below LOWEST_LINE_ROTATION asks the screen for the rotation popup.
            if (getY() < Constants.LOWEST_LINE_ROTATION) {
                interactionCardScreen.showPopupForRotation();
            }
            updateCardSize();
        }
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * On a GameStack the attached card goes 100 below, and so on down the chain (950, 850, 750).
     * On a FinalStack it goes to the same spot. On other stacks attached cards are left where they
     * are.
     */
    public void setPosition(float x, float y) {
        if (!interactionCardScreen.isInteractionLocked()) {
            super.setPosition(x, y);
            bounds.setPosition(getX(), getY());
            updateCardSize();
            if (attachedCard != null) {
                if (stack instanceof GameStack) {
                    attachedCard.setPosition(x, y - 100);
                } else if (stack instanceof FinalStack) {
                    attachedCard.setPosition(x, y);
                }
            }
            if (getY() < Constants.LOWEST_LINE_ROTATION) {
                interactionCardScreen.showPopupForRotation();
            }
        }
    }

    /**
     * Duration is distance over the screen's speed: from (0,0) to (300,400) is 500 px, so at 1000
     * px/s it takes 0.5 s. The screen is asked to play the sound and lock interaction for that
     * time. Returns the duration.
     */
    public float animateTo(float x, float y, CardMoveSoundType sound) {

        double distance = Math.sqrt(Math.pow((getX() - x), 2) + Math.pow((getY() - y), 2));
        float time = ((float) distance) / interactionCardScreen.getPixelsPerSecond();
        interactionCardScreen.playCardMoveSound(time, sound);
        interactionCardScreen.lockInteraction(time);
        addAction(Actions.moveTo(x, y, time));
        // The size is chosen from the target Y, so the card takes its final size when the move
        // starts.
        updateCardSize(y);
        if (attachedCard != null) {
            if (stack instanceof GameStack) {
                // Followers are muted so that a run of cards plays only one sound.
                attachedCard.animateTo(x, y - 100, CardMoveSoundType.MUTE);
            } else if (stack instanceof FinalStack) {
                attachedCard.animateTo(x, y, CardMoveSoundType.MUTE);
            }
        }
        return time;
    }

    public Card getCard() {
        return this.card;
    }

    public Stack getStack() {
        return stack;
    }

    public void setStack(Stack stack) {
        this.stack = stack;
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    /**
     * Reloads the texture on every call, even when the side does not change.
     */
    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
        changeCardDrawable();
    }

    /**
     * Each call loads a new Texture and disposes the one it replaces. The back comes from the
     * "selectedCard" preference. Values other than "red" and "churchill", including the default
     * "blue", get back_01.
     */
    private void changeCardDrawable() {

        Texture newTexture = null;
        if (faceUp) {
            newTexture = new Texture("cards/cardfront03_" + card.getValue() + card.getSuit() + ".png");
        } else {
            String path = "cards/";
            String cardChoice = prefs.getString("selectedCard", "blue");
            if (cardChoice.equalsIgnoreCase("red")) {
                path += "cardback_atlas_back_03.png";
            } else if (cardChoice.equalsIgnoreCase("churchill")) {
                path += "cardback_atlas_back_02.png";
            } else {
                path += "cardback_atlas_back_01.png";
            }
            newTexture = new Texture(path);
        }
        // The new drawable is set before the old texture is disposed, so the Image never points at
        // a disposed texture.
        setDrawable(new SpriteDrawable(new Sprite(newTexture)));
        texture.dispose();
        texture = newTexture;
    }

    public void showPopupForDevilsCard() {
        interactionCardScreen.showPopupForDevilsCard();
    }

    /**
     * Only drops references. Calls that use the screen or stack afterwards would fail on null.
     */
    public void dispose() {
        attachedCard = null;
        stack = null;
        interactionCardScreen = null;
        card = null;
        prefs = null;
    }
}
