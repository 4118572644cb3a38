package com.welvera.churchill;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.android.IAP;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.purchase.PurchaseHelper;
import com.welvera.churchill.screens.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Purchases through PurchaseHelper and the billing stand-in (issue 5): what the store grants
 * unlocks its pack or adds its undos and hints; what it refuses leaves everything as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	// A granted deal pack bought from the home screen's helper unlocks that pack only.
	@Test
	public void grantedDealPackUnlocks() {
		GameRunner run = GameRunner.home();
		IAP.grantForTest("deal_pack_3");
		run.onGlThread(() -> HomeScreen.purchaseHelper.purchaseDeals("deal_pack_3"));
		Preferences prefs = run.prefs();
		assertTrue(prefs.getBoolean("deal_pack_3_unlocked", false));
		assertFalse(prefs.getBoolean("deal_pack_2_unlocked", false));
		assertFalse(prefs.getBoolean("all_deals_unlocked", false));
		assertEquals("deal_pack_3", HomeScreen.purchaseHelper.getPurchaseInformation("deal_pack_3"));
	}

	// Undo and hint packs add to the counts the board reads; the upgrade unlocks every deal.
	@Test
	public void consumablesAddToTheCountsAndPremiumUnlocksAll() {
		GameRunner run = GameRunner.home();
		for (String id : new String[] {"undos_15_pack", "undos_100_pack", "hints_50_pack", "unlock_all_deals"}) {
			IAP.grantForTest(id);
		}
		run.onGlThread(() -> {
			PurchaseHelper helper = PurchaseHelper.getInstance(run.launcher.game);
			helper.purchaseUndos(15);
			helper.purchaseUndos(100);
			helper.purchaseUndos(20);	// no such pack
			helper.purchaseHints(50);
			helper.upgradePremium();
		});
		Preferences prefs = run.prefs();
		assertEquals(125, prefs.getInteger("undos_allowed", 0));
		assertEquals(60, prefs.getInteger("hints_allowed", 0));
		assertEquals(125, GameStateManager.getInstance().getUndosRemaining());
		assertEquals(60, GameStateManager.getInstance().getHintsRemaining());
		assertTrue(prefs.getBoolean("all_deals_unlocked", false));
	}

	// A refused purchase changes nothing and tells the player why.
	@Test
	public void refusedPurchasesLeaveEverythingLocked() {
		GameRunner run = GameRunner.home();
		run.onGlThread(() -> {
			HomeScreen.purchaseHelper.purchaseDeals("deal_pack_4");
			HomeScreen.purchaseHelper.purchaseUndos(50);
			HomeScreen.purchaseHelper.purchaseHints(100);
			HomeScreen.purchaseHelper.upgradePremium();
		});
		Preferences prefs = run.prefs();
		assertFalse(prefs.contains("deal_pack_4_unlocked"));
		assertFalse(prefs.contains("undos_allowed"));
		assertFalse(prefs.contains("hints_allowed"));
		assertFalse(prefs.contains("all_deals_unlocked"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchases are not available"));
		assertNull(HomeScreen.purchaseHelper.getPurchaseInformation("deal_pack_4"));
	}

	// Restoring brings back the packs owned, not the undos and hints already used up.
	@Test
	public void restoreBringsBackOwnedPacks() {
		GameRunner run = GameRunner.home();
		for (String id : new String[] {"deal_pack_2", "deal_pack_8", "hints_15_pack"}) {
			IAP.grantForTest(id);
		}
		run.onGlThread(() -> HomeScreen.purchaseHelper.restorePurchases());
		Preferences prefs = run.prefs();
		assertTrue(prefs.getBoolean("deal_pack_2_unlocked", false));
		assertTrue(prefs.getBoolean("deal_pack_8_unlocked", false));
		assertFalse(prefs.contains("deal_pack_1_unlocked"));
		assertFalse(prefs.contains("hints_allowed"));
	}
}
