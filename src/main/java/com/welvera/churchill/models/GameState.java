/*
 * Snapshot of a game in progress, saved through libGDX Json: the deal and devil's stacks, the win
 * and game stacks as lists of card lists, the undo history, the move count, the score and the
 * elapsed time. The static strings name packs and the keys other code uses to remember the current
 * and requested game. write stores each part under a fixed key and read fetches it back by that
 * key, so the two methods need not handle the parts in the same order.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class GameState implements Json.Serializable {
	public final static String PACK_RANDOM = "random";
	public final static String PACK_EASY = "trial_easy";
	public final static String PACK_MEDIUM = "trial_medium";
	public final static String PACK_HARD = "trial_hard";
	public final static String PACK_RESTORE = "restore";
	public final static String PACK_REPLAY = "replay";

	public static String CURRENT_PACK = "current_game_pack";
	public static String CURRENT_GAME_NUMBER = "current_game_number";
	/**
	 * The pack and game number a screen asks for. populateBoard compares them with CURRENT_PACK and
	 * CURRENT_GAME_NUMBER, the game left on the board, and then makes them current.
	 */
	public static String REQUESTED_PACK = "requested_game_pack";
	public static String REQUESTED_GAME_NUMBER = "requested_game_number";
	public static String CURRENT_DECK = "current_deck";
	public static String CURRENT_BOARD_STATE = "current_board_state";

	private List<Card> dealStack;
	private List<Card> devilsStack;
	private List<List<Card>> winStacks;
	private List<List<Card>> gameStacks;
	private List<Move> undos;
	private int moves;
	private int score;
	private long time;

	public GameState() {
	}

	public GameState(List<Card> dealStack, List<Card> devilsStack, List<List<Card>> winStacks,
					 List<List<Card>> gameStacks, List<Move> undos, int moves, int score, long time) {
		this.dealStack = dealStack;
		this.devilsStack = devilsStack;
		this.winStacks = winStacks;
		this.gameStacks = gameStacks;
		this.undos = undos;
		this.moves = moves;
		this.score = score;
		this.time = time;
	}

	/**
	 * Turns one JSON array into a list of Cards, each filled by Card.read. A missing or non-array
	 * value yields an empty list, and null entries are skipped.
	 */
	private List<Card> readJsonForStack(Json json, JsonValue arrayCards) {
		List<Card> cards = new ArrayList<Card>();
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
		return cards;
	}

	@Override
	public void write(Json json) {
		json.writeValue("deal", dealStack, ArrayList.class, Card.class);
		json.writeValue("devil", devilsStack, ArrayList.class, Card.class);
		json.writeValue("game", gameStacks, ArrayList.class, Card.class);
		json.writeValue("win", winStacks, ArrayList.class, Card.class);
		json.writeValue("time", time);
		json.writeValue("moves", moves);
		json.writeValue("score", score);
		json.writeValue("undos", undos, ArrayList.class, Move.class);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Flat stacks can use readValue with Card as the element type. Game and win stacks are
		// lists of lists, so each inner array goes through readJsonForStack instead.
		devilsStack = json.readValue("devil", ArrayList.class, Card.class, jsonData);
		dealStack = json.readValue("deal", ArrayList.class, Card.class, jsonData);

		gameStacks = new ArrayList<List<Card>>();
		JsonValue gameJson = jsonData.get("game");
		// Expects a "game" entry to be present; its i-th inner array becomes game stack i.
		for (int i = 0; i < gameJson.size; i++) {
			gameStacks.add(readJsonForStack(json, gameJson.get(i)));
		}

		winStacks = new ArrayList<List<Card>>();
		JsonValue winsJson = jsonData.get("win");
		// The same applies to "win": it must be present, and its i-th inner array becomes win
		// stack i.
		for (int i = 0; i < winsJson.size; i++) {
			winStacks.add(readJsonForStack(json, winsJson.get(i)));
		}

		// time, score and moves are read without defaults, so these keys must exist in the saved
		// data.
		time = jsonData.getLong("time");
		score = jsonData.getInt("score");
		moves = jsonData.getInt("moves");

		// Each undo entry is rebuilt through Move.read.
		undos = json.readValue("undos", ArrayList.class, Move.class, jsonData);
	}

	public long getTime() {
		return time;
	}

	public List<Card> getDealStack() {
		return dealStack;
	}

	public List<Card> getDevilsStack() {
		return devilsStack;
	}

	public List<List<Card>> getWinStacks() {
		return winStacks;
	}

	public List<List<Card>> getGameStacks() {
		return gameStacks;
	}

	public List<Move> getUndos() {
		return undos;
	}

	public int getMoves() {
		return moves;
	}

	public int getScore() {
		return score;
	}
}
