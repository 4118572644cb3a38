/*
 * Suggested move of a card view to a stack; only those two inherited fields are set.
 */
package com.welvera.churchill.models;

import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

public class Hint extends CardAction {
	public Hint(CardView cardView, Stack stack) {
		this.cardView = cardView;
		this.stack = stack;
	}
}
