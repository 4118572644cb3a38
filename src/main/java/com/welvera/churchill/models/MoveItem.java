/*
 * Records one card's step inside a Move: the card id, the names of the stacks it left and reached,
 * and whether it was flipped. read gives cardId 0 and flip false when they are missing, but reads
 * both stack names without a default.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class MoveItem implements Json.Serializable {
	int cardId;
	String fromStack;
	String toStack;
	boolean flip;

	public MoveItem() {
	}

	public MoveItem(int cardId, String fromStack, String toStack, boolean flip) {
		this.cardId = cardId;
		this.fromStack = fromStack;
		this.toStack = toStack;
		this.flip = flip;
	}

	public int getCardId() {
		return cardId;
	}

	public String getFromStack() {
		return fromStack;
	}

	public String getToStack() {
		return toStack;
	}

	public boolean isFlip() {
		return flip;
	}

	@Override
	public void write(Json json) {
		json.writeValue("cardId", cardId);
		json.writeValue("fromStack", fromStack);
		json.writeValue("toStack", toStack);
		json.writeValue("flip", flip);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		cardId = jsonData.getInt("cardId", 0);
		fromStack = jsonData.getString("fromStack");
		toStack = jsonData.getString("toStack");
		flip = jsonData.getBoolean("flip", false);
	}
}
