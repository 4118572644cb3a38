/*
 * Reads the deal-pack assets through GameDeckManager, after GameRunner.launch() has set up the
 * app's files, and compares them with the JSON they come from. One test checks a single deal's
 * card order and ids, one the pack list, and one the makeup of a random deck.
 */
package com.welvera.churchill;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.welvera.churchill.managers.GameDeckManager;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.Deal;
import com.welvera.churchill.models.DealPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The deal packs as GameDeckManager reads them from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class DealPackTest {

	@Test
	public void aDealComesOutInReverseFileOrderWithFilePositionsAsIds() {
		GameRunner.launch();
		JsonValue file = new JsonReader().parse(Gdx.files.internal("dealpacks/dealpack_2.json"));
		// Pack 2 begins at deal 26, so its fifth entry, index 4, is deal 030.
		JsonValue cards = file.get(4).get("cards");
		assertEquals("030", file.get(4).getString("gamenumber"));

		List<Card> deal = GameDeckManager.getNextDeckForGame("dealpack_2", 30).getCards();
		assertEquals(104, deal.size());
		for (int i = 0; i < 104; i++) {
			Card card = deal.get(i);
			// The order is reversed: position i holds file position 103 - i, so the first card is
			// the file's last, id 103.
			assertEquals(103 - i, card.getId());
			assertEquals(cards.getString(103 - i), card.getValue() + card.getSuit());
		}
		// Deal 51 is past pack 2's range of 26 to 50, and there is no dealpack_9; both give null.
		assertNull(GameDeckManager.getNextDeckForGame("dealpack_2", 51));
		assertNull(GameDeckManager.getNextDeckForGame("dealpack_9", 1));
	}

	@Test
	public void packsAreListedInNumberOrderBeforeTheTrials() {
		GameRunner.launch();
		List<DealPack> packs = GameDeckManager.getDealPacks();
		assertEquals(11, packs.size());
		for (int n = 1; n <= 8; n++) {
			DealPack pack = packs.get(n - 1);
			assertEquals("dealpack_" + n, pack.getGameString());
			assertTrue(pack.isPremium());
			// Pack n covers 25 deals, zero-padded, so pack 2 runs from 026 to 050.
			assertEquals(String.format("%03d", n * 25 - 24), pack.getStartGameNumber());
			assertEquals(String.format("%03d", n * 25), pack.getEndGameNumber());
		}
		for (DealPack trial : packs.subList(8, 11)) {
			assertTrue(trial.getGameString().startsWith("trial_"));
			// A trial's deck is fetched as deal -1.
			assertEquals(104, trial.getDeal(-1).getCards().size());
		}
	}

	@Test
	public void aRandomDeckHoldsTwoFullDecks() {
		Deal deck = GameDeckManager.getRandomDeck();
		Set<Integer> ids = new HashSet<>();
		Set<String> once = new HashSet<>();
		Set<String> twice = new HashSet<>();
		for (Card card : deck.getCards()) {
			ids.add(card.getId());
			String name = card.getValue() + card.getSuit();
			if (!once.add(name)) twice.add(name);
		}
		// 104 distinct ids and 52 names, each seen a second time, mean every card appears exactly
		// twice.
		assertEquals(104, ids.size());
		assertEquals(52, once.size());
		assertEquals(52, twice.size());
	}
}
