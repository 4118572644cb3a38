// Stand-in for gdx-pay's Google Play billing backend (gdx-pay-android-googlebilling), whose static
// setup() PurchaseSystem calls by reflection on Android. Google billing is not available here, so
// the registered manager answers as for a player who has paid for nothing: no product information,
// every purchase refused, nothing to restore. Only a test's own grantForTest changes that.
package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class IAP {

	private static final Set<String> granted = new LinkedHashSet<>();

	private IAP() {
	}

	/**
	 * Called by PurchaseSystem (by reflection) when it needs a manager on Android.
	 */
	public static void setup() {
		PurchaseSystem.setManager(new UnpaidPurchaseManager());
	}

	/**
	 * Test-only hook (the game never calls it): from now on the store owns the product, so its
	 * purchase succeeds, getInformation names it and, unless the config lists it as consumable,
	 * purchaseRestore returns it.
	 */
	public static synchronized void grantForTest(String identifier) {
		granted.add(identifier);
	}

	/**
	 * Test-only hook (the game never calls it): withdraws every grantForTest.
	 */
	public static synchronized void resetForTest() {
		granted.clear();
	}

	private static synchronized boolean isGranted(String identifier) {
		return granted.contains(identifier);
	}

	private static synchronized List<String> grantedIdentifiers() {
		return new ArrayList<>(granted);
	}

	/**
	 * Calls the observer on the caller's thread.
	 */
	private static final class UnpaidPurchaseManager implements PurchaseManager {

		private PurchaseObserver observer;
		private PurchaseManagerConfig config;

		@Override
		public String storeName() {
			return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
		}

		/**
		 * A second install replaces the observer and config.
		 */
		@Override
		public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
			this.observer = observer;
			this.config = config;
			observer.handleInstall();
		}

		@Override
		public boolean installed() {
			return observer != null;
		}

		@Override
		public void dispose() {
			observer = null;
			config = null;
		}

		@Override
		public void purchase(String identifier) {
			checkInstalled();
			// This answers at once, on the caller's thread, and refuses anything not granted; the
			// real Google billing backend launches Play's purchase flow and tells the observer
			// later.
			if (isGranted(identifier))
				observer.handlePurchase(transaction(identifier));
			else
				observer.handlePurchaseError(new GdxPayException(
						"Purchases are not available: Google Play billing is not part of this build."));
		}

		/**
		 * Consumables are used up on purchase, so only the other granted products come back.
		 */
		@Override
		public void purchaseRestore() {
			checkInstalled();
			List<Transaction> owned = new ArrayList<>();
			for (String identifier : grantedIdentifiers()) {
				Offer offer = config != null ? config.getOffer(identifier) : null;
				if (offer == null || offer.getType() != OfferType.CONSUMABLE)
					owned.add(transaction(identifier));
			}
			observer.handleRestore(owned.toArray(new Transaction[0]));
		}

		@Override
		public Information getInformation(String identifier) {
			if (isGranted(identifier))
				return Information.newBuilder().localName(identifier).build();
			return Information.UNAVAILABLE;
		}

		private void checkInstalled() {
			if (observer == null)
				throw new GdxPayException("The purchase manager is not installed.");
		}

		private Transaction transaction(String identifier) {
			Transaction transaction = new Transaction();
			transaction.setIdentifier(identifier);
			transaction.setStoreName(storeName());
			transaction.setOrderId("test-order-" + identifier);
			transaction.setPurchaseTime(new Date());
			return transaction;
		}
	}
}
