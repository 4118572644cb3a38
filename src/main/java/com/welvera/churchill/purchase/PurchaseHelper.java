/*
 * Sets up in-app purchases for deal packs and for undo and hint packs, starts store requests, and
 * applies completed purchases to the app's preferences. The constructor builds a
 * PurchaseManagerConfig that lists each product as an entitlement or a consumable. It then passes
 * that config and purchaseObserver to a new PlatformResolver and installs it. Store callbacks
 * reach purchaseObserver, which sends each transaction identifier through checkTransaction. That
 * either unlocks a deal flag or adds to the stored undo or hint count in the "CS Preferences"
 * store. Errors are shown as toasts through ChurchillSolitaireGame.playServices.
 */
package com.welvera.churchill.purchase;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.utils.Logger;

public class PurchaseHelper extends ApplicationAdapter {

    /**
     * Product identifiers sent to the store and matched in checkTransaction; a completed purchase
     * only takes effect if its identifier equals one of these strings exactly.
     */
    public static final String UNLOCK_ALL_DEALS = "unlock_all_deals";
    public static final String HINTS_15PACK = "hints_15_pack";
    public static final String HINTS_50PACK = "hints_50_pack";
    public static final String HINTS_100PACK = "hints_100_pack";
    public static final String UNDOS_15PACK = "undos_15_pack";
    public static final String UNDOS_50PACK = "undos_50_pack";
    public static final String UNDOS_100PACK = "undos_100_pack";
    public static final String RESTORE_PURCHASE = "restore_purchase";
    public static final String DEAL_PACK_1 = "deal_pack_1";
    public static final String DEAL_PACK_2 = "deal_pack_2";
    public static final String DEAL_PACK_3 = "deal_pack_3";
    public static final String DEAL_PACK_4 = "deal_pack_4";
    public static final String DEAL_PACK_5 = "deal_pack_5";
    public static final String DEAL_PACK_6 = "deal_pack_6";
    public static final String DEAL_PACK_7 = "deal_pack_7";
    public static final String DEAL_PACK_8 = "deal_pack_8";

    public static final int APPSTORE_GOOGLE   = 0;
    public static final int APPSTORE_DESKTOP  = 1;

    /**
     * Set to APPSTORE_GOOGLE in the constructor and read back through getAppStore.
     */
    private int appStore = 0;

    /**
     * The shared helper, created on first use by getInstance.
     */
    private static PurchaseHelper instance;

    private static final String GOOGLEKEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    public PurchaseManagerConfig purchaseManagerConfig;

    public PurchaseHelper(ChurchillSolitaireGame game) {

        // indicate the app-store in use
        setAppStore(APPSTORE_GOOGLE);
        purchaseManagerConfig = new PurchaseManagerConfig();
        purchaseManagerConfig.addStoreParam("GooglePlay", GOOGLEKEY);
        // Entitlements are one-time purchases that the store can restore. The full unlock and the
        // deal packs are registered this way, while the undo and hint packs below are consumables
        // that can be bought again.
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(UNLOCK_ALL_DEALS));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_1));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_2));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_3));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_4));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_5));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_6));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_7));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(DEAL_PACK_8));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE  ).setIdentifier(UNDOS_15PACK));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE  ).setIdentifier(UNDOS_50PACK));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE  ).setIdentifier(UNDOS_100PACK));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE  ).setIdentifier(HINTS_15PACK));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE  ).setIdentifier(HINTS_50PACK));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE  ).setIdentifier(HINTS_100PACK));

        // m_platformResolver is static, so each new PurchaseHelper replaces the resolver used by
        // every instance.
        setPlatformResolver(new PlatformResolver(game));

        // purchaseObserver is already set here, even though it is declared further down, because
        // Java runs field initializers before the constructor body. A null manager makes
        // installIAP fall back to whatever manager is registered with PurchaseSystem. If none is
        // registered, no store is installed and later purchase requests only log an error.
        getPlatformResolver().initializeIAP(null, purchaseObserver, purchaseManagerConfig);
        getPlatformResolver().installIAP();
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; the game argument is
     * used only by the call that creates it.
     */
    public static synchronized PurchaseHelper getInstance(ChurchillSolitaireGame game) {
        if (instance == null) {
            instance = new PurchaseHelper(game);
        }
        return instance;
    }

    /**
     * This Observer will receive Callback from the PurchaseManager. The
     * Observer will be passed on to PurchaseSystem. It applies purchased
     * items to the preferences and shows errors as toasts.
     */
    public PurchaseObserver purchaseObserver = new PurchaseObserver() {

        @Override
        public void handleRestore(final Transaction[] transactions) {
            // Transactions are applied in order. The loop stops at the first identifier
            // checkTransaction does not recognise, so restored purchases after it are not applied.
            Logger.log("DEBUG", "handleRestore callback...." + transactions.length);
            for (int i = 0; i < transactions.length; i++) {
                boolean ret = checkTransaction(transactions[i].getIdentifier(), false);
                if(!ret) {
                    break;
                }
            }
        }

        @Override
        public void handleRestoreError(Throwable e) {
            // Error restoring purchases
            Logger.log("ERROR", "PurchaseObserver: handleRestoreError!: " + e.getMessage() );
            ChurchillSolitaireGame.playServices.showToast(e.getMessage() );
        }

        @Override
        public void handleInstall() {
            Logger.log("handleInstall: " , "successfully..");
        }

        @Override
        public void handleInstallError(Throwable e) {
            Logger.log("ERROR" , "PurchaseObserver: handleInstallError!: " + e.getMessage());
            ChurchillSolitaireGame.playServices.showToast(e.getMessage() );
        }

        @Override
        public void handlePurchase(Transaction transaction) {
            String productString = transaction.getIdentifier();
            // The result is not checked, so an unrecognised identifier changes no preference and
            // is only logged.
            checkTransaction(productString, false);
            Logger.log("DEBUG","handlePurchase...." + transaction.getIdentifier() );
        }

        @Override
        public void handlePurchaseError(Throwable e) {

            if(e.getMessage().equals("There has been a Problem with your Internet connection. Please try again later")) {
            }
            ChurchillSolitaireGame.playServices.showToast(e.getMessage() );
        }

        @Override
        public void handlePurchaseCanceled() {
            // Purchase cancelled
        }
    };

    /**
     * Maps a store identifier to its effect and returns whether the identifier was recognised.
     * Deal identifiers set a boolean preference, and pack identifiers add 15, 50 or 100 to the
     * stored undo or hint count. RESTORE_PURCHASE is accepted without changing anything. Any other
     * identifier, including null, falls through every equals test and returns false. For example,
     * "undos_50_pack" calls updateUndos(50), which turns a stored 10 into 60.
     */
    protected boolean checkTransaction(String ID, boolean isRestore) {

        boolean returnbool = false;
        if (RESTORE_PURCHASE.equals(ID)) {
            Logger.log("checkTransaction","restore purchase..");
            returnbool = true;
        }else if (UNLOCK_ALL_DEALS.equals(ID)) {
            Logger.log("checkTransaction","upgrade premium..");
            unlockDeals("all_deals_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_1.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_1_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_2.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_2_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_3.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_3_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_4.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_4_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_5.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_5_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_6.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_6_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_7.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_7_unlocked");
            returnbool = true;
        }else if (DEAL_PACK_8.equals(ID)) {
            Logger.log("checkTransaction","purchase deals..");
            unlockDeals("deal_pack_8_unlocked");
            returnbool = true;
        }else if (UNDOS_15PACK.equals(ID)) {
            Logger.log("checkTransaction","undo 15..");
            updateUndos(15);
            returnbool = true;
        }else if (UNDOS_50PACK.equals(ID)) {
            Logger.log("checkTransaction","undo 50..");
            updateUndos(50);
            returnbool = true;
        }else if (UNDOS_100PACK.equals(ID)) {
            Logger.log("checkTransaction","undo 100..");
            updateUndos(100);
            returnbool = true;
        }else if (HINTS_15PACK.equals(ID)) {
            Logger.log("checkTransaction","hint 15..");
            updateHints(15);
            returnbool = true;
        }else if (HINTS_50PACK.equals(ID)) {
            Logger.log("checkTransaction","hint 50..");
            updateHints(50);
            returnbool = true;
        }else if (HINTS_100PACK.equals(ID)) {
            Logger.log("checkTransaction","hint 100..");
            updateHints(100);
            returnbool = true;
        }


        return returnbool;
    }

    /**
     * Static and shared by all PurchaseHelper instances; it is set by the constructor or through
     * setPlatformResolver.
     */
    static PlatformResolver m_platformResolver;

    public PlatformResolver getPlatformResolver() {
        return m_platformResolver;
    }

    public static void setPlatformResolver(PlatformResolver platformResolver) {
        m_platformResolver = platformResolver;
    }

    public int getAppStore() { return appStore; }

    public void setAppStore(int appStore) {
        this.appStore = appStore;
    }

    /**
     * request to restore transactions
     */
    public void restorePurchases() {
        // Restored transactions arrive later through purchaseObserver.handleRestore, not as a
        // return value.
        getPlatformResolver().requestPurchaseRestore();
    }

    /**
     * request the purchase that unlocks all deals
     */
    public void upgradePremium() {
        getPlatformResolver().requestPurchase(UNLOCK_ALL_DEALS);
    }
    /**
     * The string is passed straight to the store; on completion it only unlocks something if it is
     * UNLOCK_ALL_DEALS or one of the DEAL_PACK identifiers.
     */
    public void purchaseDeals(String dealPack) {
        getPlatformResolver().requestPurchase(dealPack);
    }

    /**
     * Only 15, 50 and 100 map to a product; any other count sends no request and reports nothing.
     */
    public void purchaseUndos(int undoCounts) {
        if(undoCounts == 15) {
            getPlatformResolver().requestPurchase(UNDOS_15PACK);
        } else if(undoCounts == 50) {
            getPlatformResolver().requestPurchase(UNDOS_50PACK);
        } else if(undoCounts == 100) {
            getPlatformResolver().requestPurchase(UNDOS_100PACK);
        }
    }

    /**
     * Works like purchaseUndos: counts other than 15, 50 or 100 are ignored.
     */
    public void purchaseHints(int hintCounts) {
        if(hintCounts == 15) {
            getPlatformResolver().requestPurchase(HINTS_15PACK);
        } else if(hintCounts == 50) {
            getPlatformResolver().requestPurchase(HINTS_50PACK);
        } else if(hintCounts == 100) {
            getPlatformResolver().requestPurchase(HINTS_100PACK);
        }
    }


    /**
     * Returns the store's localized product name, or null when the manager is missing, not
     * installed, or the lookup fails.
     */
    public String getPurchaseInformation(String identifier) {
        String getName = null;
        Information info = getPlatformResolver().getInformation(identifier);
        if(info != null) {
            getName = info.getLocalName();
            Logger.log("DEBUG","getPurchaseInformation identifier  :" + identifier + " getName : " + getName);
        }
        return getName;
    }

    private void unlockDeals(String dealPackUnlocked) {
        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        // The key is the caller's string, such as "deal_pack_3_unlocked"; flush writes it to
        // storage at once so the unlock survives a restart.
        prefs.putBoolean(dealPackUnlocked, true);
        prefs.flush();
    }

    private void updateHints(int hints) {
        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        // A missing key counts as 10, so a first 15-pack purchase stores 25; with 3 stored, the
        // same purchase stores 18.
        int hint_allowed = prefs.getInteger("hints_allowed", 10);
        hint_allowed = hint_allowed + hints;
        prefs.putInteger("hints_allowed", hint_allowed);
        prefs.flush();
    }

    private void updateUndos(int undos) {
        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        // Follows the same rule as updateHints but uses its own key: a missing value counts as 10,
        // so buying the 100-pack first stores 110.
        int undo_allowed = prefs.getInteger("undos_allowed", 10);
        undo_allowed = undo_allowed + undos;
        prefs.putInteger("undos_allowed", undo_allowed);
        prefs.flush();
    }
}
