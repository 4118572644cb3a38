/*
 * Loads deal packs from the JSON files in the internal dealpacks folder and builds decks, either a
 * chosen deal from a named pack or a shuffled pair of standard decks. Failures are logged rather
 * than thrown, so callers get an empty list or null.
 */
package com.welvera.churchill.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.Deal;
import com.welvera.churchill.models.DealPack;
import com.welvera.churchill.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameDeckManager {
	public static List<DealPack> getDealPacks() {
		List<DealPack> dealPacks = new ArrayList<DealPack>();
		
		FileHandle dir = Gdx.files.internal("dealpacks/");
		
		if(dir.isDirectory()){
			// Each file is parsed on its own, so a bad file is logged and skipped while the rest
			// still load; a missing folder gives an empty list.
			for (FileHandle file : dir.list()) {
				try{
					DealPack dp = GameDeckManager.getPackForFile(file);
					if(dp != null){
						dealPacks.add(dp);
					}else{
						Logger.log("GamePlay","Invalid game pack file (" + file.name() + ")");
					}
				}catch(Exception e){
					Logger.log("GamePlay","Invalid game pack file (" + file.name() + ") with exception " + e.getLocalizedMessage());
				}
			}
		}
		
		return dealPacks;
	}
	
	private static DealPack getPackForFile(FileHandle file){
		JsonReader reader = new JsonReader();
		JsonValue map = reader.parse(file);
		
		// The pack is named after the file without its extension, which matches the gameString
		// that getNextDeckForGame turns back into dealpacks/<gameString>.json.
		return new DealPack(file.nameWithoutExtension(), map);
	}
	
	/**
	 * Returns null when the file is missing, fails to parse, or has no deal for gameNumber, and
	 * each case is logged.
	 */
	public static Deal getNextDeckForGame(String gameString, int gameNumber) {
		Deal d = null;
		try{
			FileHandle f = Gdx.files.internal("dealpacks/" + gameString + ".json");
			if(f != null && !f.isDirectory()){
				DealPack dp = GameDeckManager.getPackForFile(f);
				if(f != null){
					d = dp.getDeal(gameNumber);
					if(d == null){
						Logger.log("GamePlay","Invalid game pack (" + gameString + "): gameNumber (" + gameNumber + ") not found");
					}
				}else{
					Logger.log("GamePlay","Invalid game pack file (" + f.name() + ")");
				}
			}else{
				Logger.log("GamePlay","Invalid game pack: File not found for string " + gameString);	
			}
		}catch(Exception e){
			Logger.log("GamePlay","Invalid game pack (" + gameString + "):" + e.getLocalizedMessage());
		}
		
		return d;
	}
	
	public static Deal getRandomDeck() {
		int id = 0;
		
		List<Card> cards = new ArrayList<Card>();
		// Two passes of 13 ranks by 4 suits give 104 cards with ids 0 to 103; the second ace of
		// hearts, for example, gets id 52.
		for(int i = 0; i < 2; i++){
			for(int j = 1; j <= 13; j++){
				cards.add(new Card(j, "h", id++));
				cards.add(new Card(j, "d", id++));
				cards.add(new Card(j, "c", id++));
				cards.add(new Card(j, "s", id++));
			}			
		}
		Collections.shuffle(cards);
		return new Deal(cards);
	}
}
