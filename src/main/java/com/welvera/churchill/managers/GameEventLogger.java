/*
 * Callbacks that mark a move's start and end and record each card going between two stacks.
 */
package com.welvera.churchill.managers;

import com.welvera.churchill.models.Card;
import com.welvera.churchill.views.cards.Stack;

public interface GameEventLogger {
	void startMove();
	void endMove();
	void recordCardMovement(Card card, Stack orig, Stack dest, boolean flip);
}
