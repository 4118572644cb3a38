/*
 * One undoable turn: the card steps taken, as MoveItems, the points it earned and a career score
 * value, all saved through libGDX Json. The two-argument constructor starts with an empty item
 * list, which callers fill through getMoveItems.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class Move implements Json.Serializable {
	List<MoveItem> moveItems;
	int points;
	long careerScore;

	public Move() {
	}

	public Move(int points, long careerScore) {
		moveItems = new ArrayList<MoveItem>();
		this.points = points;
		this.careerScore = careerScore;
	}

	public List<MoveItem> getMoveItems() {
		return moveItems;
	}

	public int getPoints() {
		return points;
	}

	public long getCareerScore() {
		return careerScore;
	}

	@Override
	public void write(Json json) {
		json.writeValue("points", points);
		json.writeValue("careerScore", careerScore);
		json.writeValue("moveItems", moveItems);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		points = jsonData.getInt("points");
		// Points must be present, while a missing careerScore reads as 0. A missing or non-array
		// moveItems value leaves an empty list.
		careerScore = jsonData.getLong("careerScore", 0);
		moveItems = new ArrayList<MoveItem>();
		JsonValue items = jsonData.get("moveItems");
		if (items != null && items.isArray()) {
			for (int i = 0; i < items.size; i++) {
				JsonValue item = items.get(i);
				MoveItem moveItem = new MoveItem();
				moveItem.read(json, item);
				moveItems.add(moveItem);
			}
		}
	}
}
