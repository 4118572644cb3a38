/*
 * Holds one card's value, suit letter, id and face-up flag. A card is built from values, parsed
 * from a deal-pack string, or saved and restored by libGDX Json through write and read under the
 * same four keys.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * One playing card: value 1 (ace) to 13 (king), suit "h", "d", "c" or "s", and whether it lies
 * face up. The id tells apart the two equal cards of a double deck.
 */
public class Card implements Json.Serializable {
	private int id;
	private int value;
	private String suit;
	private boolean faceUp;

	/**
	 * libGDX Json creates a card with this constructor, then fills it through read.
	 */
	public Card() {
	}

	public Card(int value, String suit, int id) {
		this.value = value;
		this.suit = suit;
		this.id = id;
	}

	/**
	 * A card of a deal-pack file, written as its value followed by its suit, such as "12h". Its id
	 * is its position in the file.
	 */
	public Card(JsonValue item, int index) {
		String text = item.asString();
		// Every character but the last is the value and the last is the suit: "12h" gives 12 and
		// "h", and "1s" gives 1 and "s".
		this.value = Integer.parseInt(text.substring(0, text.length() - 1));
		this.suit = text.substring(text.length() - 1);
		this.id = index;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}

	public String getSuit() {
		return suit;
	}

	public boolean isFaceUp() {
		return faceUp;
	}

	public void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
	}

	@Override
	public void write(Json json) {
		json.writeValue("id", id);
		json.writeValue("value", value);
		json.writeValue("suit", suit);
		json.writeValue("faceUp", faceUp);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		id = jsonData.getInt("id");
		value = jsonData.getInt("value");
		suit = jsonData.getString("suit");
		// A missing faceUp key reads as false, so such a card loads face down.
		faceUp = jsonData.getBoolean("faceUp", false);
	}
}
