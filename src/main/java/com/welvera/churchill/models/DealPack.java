/*
 * Indexes deals parsed from a JSON array by their game number, and lists the numbers in array
 * order so callers can step from one game to the next. getDeal looks deals up in the map, while
 * the list drives the start, end and next numbers and the premium test. The no-argument
 * constructor leaves gameNumbers null, so those list-based methods need the JSON constructor.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DealPack {
    private Map<String, Deal> deals;
    private String gameString;
    private ArrayList<String> gameNumbers;

    public DealPack() {
        deals = new HashMap<String, Deal>();
    }

    public DealPack(String gameString, JsonValue arrayDecks) {
        this.gameString = gameString;
        deals = new HashMap<String, Deal>();
        gameNumbers = new ArrayList<String>();

        if (arrayDecks != null && arrayDecks.isArray()) {
            int decksLength = arrayDecks.size;
            for (int i = 0; i < decksLength; i++) {
                JsonValue item = arrayDecks.get(i);

                if (item != null) {
                    Deal deal = new Deal(item);
                    // A repeated game number replaces the earlier deal in the map but is still
                    // added to the list a second time.
                    deals.put(deal.getGamenumber(), deal);
                    gameNumbers.add(deal.getGamenumber());
                }
            }
        }
    }

    public String getStartGameNumber() {
        return gameNumbers.size() > 0 ? gameNumbers.get(0) : null;
    }

    public String getEndGameNumber() {
        // Returns null when the pack holds one game or none, the same case in which isPremium is
        // false.
        return gameNumbers.size() > 1 ? gameNumbers.get(gameNumbers.size() - 1) : null;
    }

    public String getNextGameNumber(String currentGameNumber) {
        // An unknown number gives index -1, so the result is the first game number; the last
        // number gives null.
        int currentIndex = gameNumbers.indexOf(currentGameNumber);
        return gameNumbers.size() > currentIndex + 1 ? gameNumbers.get(currentIndex + 1) : null;
    }

    public String getGameString() {
        return gameString;
    }

    public void setGameString(String gameString) {
        this.gameString = gameString;
    }

    public boolean isPremium() {
        return gameNumbers.size() > 1;
    }

    public Deal getDeal(int gameNumber) {
        Deal deal = null;
        if (gameNumber >= 0) {
            // get specific deal
            deal = deals.get(String.format("%03d", gameNumber));
        } else {
            // no specific deal requested: take the last entry of the map
            for (Map.Entry<String, Deal> entry : deals.entrySet()) {
                deal = entry.getValue();
            }
        }
        return deal;
    }
}
