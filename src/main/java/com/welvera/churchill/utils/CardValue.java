/*
 * Maps a card view's suit letter, ignoring case, to RED for h or d and to BLACK for any other
 * letter.
 */
package com.welvera.churchill.utils;

import com.welvera.churchill.views.cards.CardView;

/**
 * Card colours: hearts and diamonds are red, clubs and spades are black.
 */
public class CardValue {

	public enum CardColor {
		RED, BLACK
	}

	public static CardColor getColor(CardView cardView) {
		String suit = cardView.getCard().getSuit();
		return suit.equalsIgnoreCase("h") || suit.equalsIgnoreCase("d") ? CardColor.RED : CardColor.BLACK;
	}
}
