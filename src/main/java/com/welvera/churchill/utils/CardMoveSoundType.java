/*
 * Lists the three sound choices a card move can carry.
 */
package com.welvera.churchill.utils;

/**
 * The sound a card move makes: none, a player's move, or a move the game makes by itself.
 */
public enum CardMoveSoundType {
	MUTE, MANUAL, AUTOMATIC
}
