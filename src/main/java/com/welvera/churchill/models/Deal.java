/*
 * A single deal: its game number and its cards, built from a pack's JSON entry, from a card list,
 * or through libGDX Json deserialization. The JsonValue constructor reverses the card order, while
 * read keeps the stored order. A deal that is written by write and read back therefore keeps the
 * order it had in memory.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Deal implements Json.Serializable {
	private String gamenumber;
	private List<Card> cards;

	public Deal() {
	}

	/**
	 * Each Card gets its position in the JSON array before the reversal. With 52 entries, the
	 * first JSON card carries index 0 but ends in the list's last slot. A null entry is skipped
	 * but still uses up an index.
	 */
	public Deal(JsonValue json) {
		gamenumber = json.getString("gamenumber");
		cards = new ArrayList<Card>();
		JsonValue arrayCards = json.get("cards");
		if (arrayCards != null && arrayCards.isArray()) {

			int cardsLength = arrayCards.size;

			for (int i = 0; i < cardsLength; i++) {
				JsonValue item = arrayCards.get(i);
				if (item != null)
					cards.add(new Card(item, i));
			}
			// cards are kept in the reverse of their JSON order
			Collections.reverse(cards);
		}
	}

	public Deal(List<Card> cards) {
		this.cards = cards;
	}

	public String getGamenumber() {
		return gamenumber;
	}

	public void setGamenumber(String gamenumber) {
		this.gamenumber = gamenumber;
	}

	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	@Override
	public void write(Json json) {
		json.writeValue("gamenumber", gamenumber);
		json.writeValue("cards", cards);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// A missing game number becomes null here, whereas the JsonValue constructor reads it
		// without a default.
		gamenumber = jsonData.getString("gamenumber", null);
		cards = new ArrayList<Card>();
		JsonValue arrayCards = jsonData.get("cards");
		if (arrayCards != null && arrayCards.isArray()) {

			int cardsLength = arrayCards.size;

			for (int i = 0; i < cardsLength; i++) {
				JsonValue item = arrayCards.get(i);
				if (item != null) {
					Card card = new Card();
					card.read(json, item);
					cards.add(card);
				}
			}
		}
	}
}
