/*
 * Buys packs, undos, hints and the premium upgrade through the home screen's static PurchaseHelper
 * on the GL thread, then checks the stored preferences and toasts. Products are granted in IAP
 * before the purchase, because IAP checks the grant when the purchase is made.
 */
package com.welvera.churchill;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.android.IAP;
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
 * Purchases through PurchaseHelper and the billing stand-in: what the store grants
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
		// For a granted product the information names the identifier itself.
		assertEquals("deal_pack_3", HomeScreen.purchaseHelper.getPurchaseInformation("deal_pack_3"));
	}

	// A refused purchase changes nothing and tells the player why.
	@Test
	public void refusedPurchasesLeaveEverythingLocked() {
		GameRunner run = GameRunner.home();
		run.onGlThread(() -> {
			// None of these four products is granted, so each purchase is refused.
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
		// The toast carries the refusal message from the purchase error.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchases are not available"));
		// With nothing granted there is no information, and this gives null.
		assertNull(HomeScreen.purchaseHelper.getPurchaseInformation("deal_pack_4"));
	}
}
