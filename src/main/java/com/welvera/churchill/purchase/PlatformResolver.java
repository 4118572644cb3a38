/*
 * Wraps a gdx-pay PurchaseManager so the game can install the store, start purchases and restores,
 * and look up product details. initializeIAP only stores the manager, observer and config.
 * installIAP must then install either the manager that was handed in or the one already registered
 * with PurchaseSystem. Request methods log rather than fail when no manager is set.
 */
package com.welvera.churchill.purchase;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.utils.Logger;

public class PlatformResolver {

    PurchaseManagerConfig config;
    PurchaseObserver purchaseObserver;
    public ChurchillSolitaireGame game;

    public PlatformResolver(ChurchillSolitaireGame game) {
        this.game = game;
    }

    /**
     * Null until a manager is handed in or taken from PurchaseSystem, and null again after
     * dispose; every request method tests it first.
     */
    protected PurchaseManager mgr;

    public void initializeIAP(
            PurchaseManager newManager,
            PurchaseObserver newObserver,
            PurchaseManagerConfig newConfig
    ){
        mgr                 = newManager;
        purchaseObserver    = newObserver;
        config              = newConfig;
    }

    public void installIAP() {

        if (mgr != null) {
            // a manager was handed in: register it with PurchaseSystem and install it
            PurchaseSystem.setManager(mgr);
            // The true argument asks gdx-pay to fetch product information during install, so
            // getInformation can answer once the manager is installed.
            mgr.install(purchaseObserver, config, true);
            Logger.log("gdx-pay", "calls purchasemanager.install() manually");

        } else {
            // no manager handed in: fall back to the one registered with PurchaseSystem, if any
            Logger.log("gdx-pay", "initializeIAP(): purchaseManager == null => call PurchaseSystem.hasManager()");
            if (PurchaseSystem.hasManager()) {
                // Keeping the registered manager here lets later requests and dispose reach it;
                // without one, mgr stays null and nothing is installed.
                mgr = PurchaseSystem.getManager();
                Logger.log("gdx-pay", "calls PurchaseSystem.install() via reflection:");
                PurchaseSystem.install(purchaseObserver, config);
            }
        }
    }

    public void requestPurchase(String productString) {
        if (mgr != null) {
            mgr.purchase(productString);
            Logger.log("gdx-pay", "calls purchasemanager.purchase()");
        } else {
            Logger.log("gdx-pay", "ERROR: requestPurchase(): purchaseManager == null");
        }
    }

    public void requestPurchaseRestore() {
        if (mgr != null) {
            try {
                // Any exception from the restore call is discarded, and the success log line is
                // then skipped.
                mgr.purchaseRestore();
                Logger.log("gdx-pay", "calls purchasemanager.purchaseRestore()");
            } catch (Exception ignored) {
            }

        } else {
            Logger.log("gdx-pay", "ERROR: requestPurchaseRestore(): purchaseManager == null");
        }
    }

    public Information getInformation(String identifier) {
        // Returns null when there is no manager, the manager is not yet installed, or the lookup
        // throws.
        if(mgr != null && mgr.installed()) {
           try {
                return mgr.getInformation(identifier);
            }catch (Exception e) {
                Logger.log("gdx-pay", "ERROR: getInformation");
            }
        }
        return null;
    }

    public PurchaseManager getPurchaseManager(){
       return mgr;
    }

    public void dispose() {
        if (mgr != null) {
            Logger.log("gdx-pay", "calls purchasemanager.dispose()");
            mgr.dispose();
            // Clearing mgr turns later requests into logged no-ops until installIAP picks up a
            // manager again.
            mgr = null;
        }
    }

}
