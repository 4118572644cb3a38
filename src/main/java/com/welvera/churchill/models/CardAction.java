/*
 * Carries one card action: a card view, a stack, a start time and a move sound. With no setters,
 * values come from the four-argument constructor or, for the protected cardView and stack, from a
 * subclass such as Hint.
 */
package com.welvera.churchill.models;

import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.Stack;

import java.util.Date;

public class CardAction {
	protected CardView cardView;
	protected Stack stack;
	private Date start;
	private CardMoveSoundType sound;

	/**
	 * Leaves every field null; Hint's constructor runs this one and then assigns its two fields.
	 */
	public CardAction() {
	}

	public CardAction(CardView cardView, Stack stack, Date start, CardMoveSoundType sound) {
		this.cardView = cardView;
		this.stack = stack;
		this.start = start;
		this.sound = sound;
	}

	public CardView getCardView() {
		return cardView;
	}

	public Stack getStack() {
		return stack;
	}

	public Date getStart() {
		return start;
	}

	/**
	 * It is null when none was given, as for every Hint.
	 */
	public CardMoveSoundType getSound() { return sound; }
}
