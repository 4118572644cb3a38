/*
 * Runs the in-game store as a libGDX screen. The constructor loads every texture, builds the
 * buttons and labels, and attaches listeners. Those listeners hand purchases to
 * HomeScreen.purchaseHelper, and the restore listener copies cloud save data into the "CS
 * Preferences" store. Each render call positions every actor, re-adds it to the stage, then acts
 * and draws the stage. show and resume swap the upgrade and purchase buttons for dimmed,
 * untouchable "unlocked" buttons once "unlock_all_deals" has purchase information, and resume also
 * pushes the current undo and hint counts to play services. The exit button fades the stage out,
 * switches to HomeScreen and disposes this screen.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.utils.Logger;
import com.welvera.churchill.views.MyButton;
import com.welvera.churchill.views.MyLabel;

import java.util.Arrays;

public class StoreScreen implements Screen {
    /**
     * Supplies the shared sprite batch used in render and the setScreen call made on exit; the
     * guard in render also compares against its current screen.
     */
    final ChurchillSolitaireGame game;
    /**
     * A FitViewport of Constants.WIDTH by Constants.HEIGHT, so the hard-coded positions in render
     * are in that virtual space and stay proportional on any window size.
     */
    private Viewport gamePort;
    /**
     * Owns every actor on this screen and receives input from the moment the constructor runs; it
     * is disposed in dispose().
     */
    Stage stage;

    private Texture textureBgStore;
    private Image imBgStore;

    private Texture textureStoreLogo;
    private Image imStoreLogo;

    private Texture textureUpgradeLogo;
    private Image imUpgradeLogo;

    private Texture texturePurchaseLogo;
    private Image imPurchaseLogo;

    /**
     * Shared by both replacement buttons built in show() and resume(), so it is created once here
     * and disposed once in dispose().
     */
    private Texture textureUnlocked;

    private Texture textureRestore;
    private Texture textureRestoreHover;
    private MyButton myBtnRestore;

    private Texture textureUpgrade;
    private Texture textureUpgradeHover;
    private MyButton myBtnUpgrade;

    private Texture texturePurchase;
    private Texture texturePurchaseHover;
    private MyButton myBtnPurchase;

    private Texture textureExit;
    private Texture textureExitHover;
    private MyButton myBtnExit;

    /**
     * The two "remaining" labels are the only labels whose text changes after construction: the
     * restore listener and resume() rewrite them.
     */
    private MyLabel lblUndosRem;
    private MyLabel lblHintsRem;
    private MyLabel lblPurchaseMoreUndos;
    private MyLabel lblPurchaseMoreHints;

    /**
     * Each pack has a normal texture, a hover texture, a button and a price label placed under the
     * button in render.
     */
    private Texture textureUndo15;
    private Texture textureUndo15Hover;
    private MyButton myBtnUndo15;
    private MyLabel mylblUndo15;
    private Texture textureUndo50;
    private Texture textureUndo50Hover;
    private MyButton myBtnUndo50;
    private MyLabel mylblUndo50;
    private Texture textureUndo100;
    private Texture textureUndo100Hover;
    private MyButton myBtnUndo100;
    private MyLabel mylblUndo100;

    private Texture textureHint15;
    private Texture textureHint15Hover;
    private MyButton myBtnHint15;
    private MyLabel mylblHint15;
    private Texture textureHint50;
    private Texture textureHint50Hover;
    private MyButton myBtnHint50;
    private MyLabel mylblHint50;
    private Texture textureHint100;
    private Texture textureHint100Hover;
    private MyButton myBtnHint100;
    private MyLabel mylblHint100;

    /**
     * Builds the whole screen eagerly: textures, buttons, labels and listeners are all ready
     * before show() or render() run. HomeScreen.purchaseHelper is dereferenced by the listeners
     * and by show(), so it must be set before any button is released or show() is called.
     */
    public StoreScreen(ChurchillSolitaireGame game) {
        // Set our game to the passed in game
        this.game = game;
        // Create a new gamePort and set its size for this screen
        this.gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        // Create a new stage and set it's view port to our gamePort
        this.stage = new Stage(gamePort);
        // Set our input processor to our stage
        Gdx.input.setInputProcessor(stage);


        // Fade in delay
        stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(Constants.TRANSITION_DURATION)));


        // SETTINGS BACKGROUND
        textureBgStore = new Texture("bg_settings.jpg");
        // Each Image wraps its texture without owning it, which is why dispose() releases the
        // textures separately.
        imBgStore = new Image(textureBgStore);

        textureStoreLogo = new Texture("ic_logo_store.png");
        imStoreLogo = new Image(textureStoreLogo);

        textureUpgradeLogo = new Texture("store_description_premium_phone.png");
        imUpgradeLogo = new Image(textureUpgradeLogo);

        texturePurchaseLogo = new Texture("store_description_deals_phone.png");
        imPurchaseLogo = new Image(texturePurchaseLogo);

        textureUnlocked = new Texture("bttn_store_unlocked.png");

        textureRestore = new Texture("bttn_store_restore_purchases.png");
        textureRestoreHover = new Texture("bttn_store_restore_purchases_hover.png");
        // The pressed texture is the same as the normal one, so only hover changes the look.
        myBtnRestore = new MyButton(textureRestore, textureRestoreHover, textureRestore, Constants.bmapGotham44);

        textureUpgrade = new Texture("bttn_store_upgrade_to_premium.png");
        textureUpgradeHover = new Texture("bttn_store_upgrade_to_premium_hover.png");
        myBtnUpgrade = new MyButton(textureUpgrade, textureUpgradeHover, textureUpgrade, Constants.bmapGotham44);

        texturePurchase = new Texture("bttn_store_purchase_deals.png");
        texturePurchaseHover = new Texture("bttn_store_purchase_deals_hover.png");
        myBtnPurchase = new MyButton(texturePurchase, texturePurchaseHover, texturePurchase, Constants.bmapGotham44);

        textureExit = new Texture("bttn_store_exit.png");
        textureExitHover = new Texture("bttn_store_exit_hover.png");
        myBtnExit = new MyButton(textureExit, textureExitHover, textureExit, Constants.bmapGotham44);

        // Values below zero are clamped, so a count of -2 from GameStateManager shows as "0 undos
        // remaining"; the same clamping is repeated in the restore listener and resume().
        int undos = GameStateManager.getInstance().getUndosRemaining();
        int hints = GameStateManager.getInstance().getHintsRemaining();
        if(undos < 0){
            undos = 0;
        }
        if(hints < 0){
            hints = 0;
        }

        // The two "Purchase more:" labels are centred under these labels in render, using their
        // current widths.
        lblUndosRem = new MyLabel(undos + " undos remaining", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        lblHintsRem = new MyLabel(hints + " hints remaining", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        lblPurchaseMoreUndos = new MyLabel("Purchase more:", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        lblPurchaseMoreHints = new MyLabel("Purchase more:", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);

        textureUndo15 = new Texture("bttn_store_purchase_undos_15.png");
        textureUndo15Hover = new Texture("bttn_store_purchase_undos_15_hover.png");
        myBtnUndo15 = new MyButton(textureUndo15, textureUndo15Hover, textureUndo15, Constants.bmapGotham44);
        // Price text is fixed here and is independent of what purchaseUndos or purchaseHints
        // charges.
        mylblUndo15 = new MyLabel("$.99", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        textureUndo50 = new Texture("bttn_store_purchase_undos_50.png");
        textureUndo50Hover = new Texture("bttn_store_purchase_undos_50_hover.png");
        myBtnUndo50 = new MyButton(textureUndo50, textureUndo50Hover, textureUndo50, Constants.bmapGotham44);
        mylblUndo50 = new MyLabel("$4.99", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        textureUndo100 = new Texture("bttn_store_purchase_undos_100.png");
        textureUndo100Hover = new Texture("bttn_store_purchase_undos_100_hover.png");
        myBtnUndo100 = new MyButton(textureUndo100, textureUndo100Hover, textureUndo100, Constants.bmapGotham44);
        mylblUndo100 = new MyLabel("$5.99", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);

        textureHint15 = new Texture("bttn_store_purchase_hints_15.png");
        textureHint15Hover = new Texture("bttn_store_purchase_hints_15_hover.png");
        myBtnHint15 = new MyButton(textureHint15, textureHint15Hover, textureHint15, Constants.bmapGotham44);
        mylblHint15 = new MyLabel("$.99", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        textureHint50 = new Texture("bttn_store_purchase_hints_50.png");
        textureHint50Hover = new Texture("bttn_store_purchase_hints_50_hover.png");
        myBtnHint50 = new MyButton(textureHint50, textureHint50Hover, textureHint50, Constants.bmapGotham44);
        mylblHint50 = new MyLabel("$4.99", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        textureHint100 = new Texture("bttn_store_purchase_hints_100.png");
        textureHint100Hover = new Texture("bttn_store_purchase_hints_100_hover.png");
        myBtnHint100 = new MyButton(textureHint100, textureHint100Hover, textureHint100, Constants.bmapGotham44);
        mylblHint100 = new MyLabel("$5.99", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);

        // Add listener for myBtnUpgrade
        myBtnUpgrade.addListener(new InputListener() {
            // Returning true makes this listener the target of the matching touchUp; without it
            // touchUp would never fire and the button would do nothing.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The purchase starts on release rather than press, which is the pattern every
                // button on this screen follows.
                super.touchUp(event, x, y, pointer, button);
                // Upgrade to premium
                HomeScreen.purchaseHelper.upgradePremium();
            }
        });
        // Add listener for myBtnPurchase
        myBtnPurchase.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buys only the first deal pack, from deal_pack_1 to deal_pack_8, that is neither
                // flagged "_unlocked" in preferences nor known to the purchase helper. For
                // example, if packs 1 and 2 are owned, only deal_pack_3 is requested. If all eight
                // are owned, the loop ends and nothing happens.
                Preferences prefs = Gdx.app.getPreferences("CS Preferences");
                for(int i = 1; i <= 8; i++) {
                    String identifier = "deal_pack_";
                    identifier = identifier + i;
                    // Only logs the preference flag; the purchase condition below reads it again.
                    Logger.log("DEBUG", "identifier prefs :" + prefs.getBoolean(identifier + "_unlocked", false));
                    // Both checks must fail for a pack to be skipped, so a pack counts as owned if
                    // either the local flag or the helper's purchase record says so.
                    if (!prefs.getBoolean(identifier + "_unlocked", false) && HomeScreen.purchaseHelper.getPurchaseInformation(identifier) == null) {
                        Logger.log("DEBUG", "inside for loop..........." + identifier);
                        HomeScreen.purchaseHelper.purchaseDeals(identifier);
                        break;
                    }
                }
            }
        });

        // The undo and hint pack buttons differ only in the quantity passed to the helper: 15, 50
        // or 100.
        myBtnUndo15.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buy undos
                HomeScreen.purchaseHelper.purchaseUndos(15);
            }
        });
        // Passes 50 to the same helper used by the 15 and 100 buttons.
        myBtnUndo50.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buy undos
                HomeScreen.purchaseHelper.purchaseUndos(50);
            }
        });
        myBtnUndo100.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buy undos
                HomeScreen.purchaseHelper.purchaseUndos(100);
            }
        });

        // Hint packs go through purchaseHints, mirroring the undo buttons above.
        myBtnHint15.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buy hints
                HomeScreen.purchaseHelper.purchaseHints(15);
            }
        });
        // Passes 50 to the same helper used by the 15 and 100 hint buttons.
        myBtnHint50.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buy hints
                HomeScreen.purchaseHelper.purchaseHints(50);
            }
        });
        // Passes 100 to the same helper used by the 15 and 50 hint buttons.
        myBtnHint100.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Buy hints
                HomeScreen.purchaseHelper.purchaseHints(100);
            }
        });

        // Add listener for myBtnRestore
        myBtnRestore.addListener(new InputListener() {
            // Touch handling matches the other buttons; all of the work happens in touchUp.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Restore purchases
                if(ChurchillSolitaireGame.playServices.isNetworkAvailable()) {
                    HomeScreen.purchaseHelper.restorePurchases();
                }
                else {
                    ChurchillSolitaireGame.playServices.showToast("No Internet Connection! Check your connection and try again.");
                }
                // Get the stored preferences
                Preferences prefs = Gdx.app.getPreferences("CS Preferences");

                // Sign-in here is checked live against play services, unlike resume(), which first
                // checks a stored flag.
                if (ChurchillSolitaireGame.playServices.isSignedIn()) {

                    // readGamesData() returns once the read has completed.
                    SaveData savedData = SaveData.deserialize(ChurchillSolitaireGame.playServices.readGamesData());
                    if(savedData != null) {
                        // Cloud values only ever raise the local allowance. With 20 allowed
                        // locally and 50 saved, allowed becomes 50 and used is reset to 0. With 10
                        // saved, nothing changes. getInteger returns 0 for a missing key, so any
                        // positive saved value is taken on a fresh install.
                        if(savedData.getUndos() > prefs.getInteger("undos_allowed")){
                            prefs.putInteger("undos_allowed", savedData.getUndos());
                            prefs.putInteger("undos_used", 0);//reset no. of undos to Zero;
                        }
                        // Hints follow the same raise-only rule as undos.
                        if(savedData.getHints() > prefs.getInteger("hints_allowed")){
                            prefs.putInteger("hints_allowed", savedData.getHints());
                            prefs.putInteger("hints_used", 0);//reset no. of hints to zero
                        }
                        // Deal scores and times are copied only when both arrays are present. The
                        // loop reads indices 0 to 203 of each, so both must hold at least 204
                        // entries.
                        if(savedData.getDealScore() != null && savedData.getDealTime() != null) {
                            // Deal keys start at -3
                            for(int i = 0, j = -3; i < 204; ++i, ++j) {
                                prefs.putInteger("game_score_lose_" + j, savedData.getDealScore()[i]);
                                prefs.putLong("game_time_lose_" + j, savedData.getDealTime()[i]);
                            }
                        }
                        // Flushing persists all changes made above in one write, before the labels
                        // read the new counts back through GameStateManager.
                        prefs.flush();
                        Logger.log("DEBUG", "Undos :" + savedData.getUndos() + "- Hints :" + savedData.getHints() + " dealScores: " + Arrays.toString(savedData.getDealScore()) + " dealTime: "+ Arrays.toString(savedData.getDealTime()));
                        // Refresh remaining undos/hints
                        int undos = GameStateManager.getInstance().getUndosRemaining();
                        int hints = GameStateManager.getInstance().getHintsRemaining();
                        if(undos < 0){
                            undos = 0;
                        }
                        if(hints < 0){
                            hints = 0;
                        }
                        lblUndosRem.setText(undos + " undos remaining");
                        lblHintsRem.setText(hints + " hints remaining");
                    }
                } else {
                    Logger.log("DEBUG", "not SignedIn");
                }

            }
        });
        // Add listener for myBtnExit
        myBtnExit.addListener(new InputListener() {
            // The exit button uses the same press-to-capture, release-to-act pattern.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Execute an action on stage that will use all of these sequential actions
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new HomeScreen(game));
                        dispose();
                    }
                })));

            }
        });

    }

    @Override
    public void show() {
        // Music is restarted here and paused again in hide() and pause().
        MenuMusicPlayer.getInstance().play();
        // Schedule one task
        Timer timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {

                // Remove upgrade/purchase done
                if(HomeScreen.purchaseHelper.getPurchaseInformation("unlock_all_deals") != null) {
                    // Update Buttons to Unlocked-Disabled
                    myBtnUpgrade = new MyButton(textureUnlocked, textureUnlocked, textureUnlocked, Constants.bmapGotham44);
                    // Alpha 0.5 dims the button so it reads as inactive next to the full-opacity
                    // buttons.
                    myBtnUpgrade.setTouchable(Touchable.disabled);
                    myBtnUpgrade.setColor(1f, 1f, 1f, .5f);
                    myBtnPurchase = new MyButton(textureUnlocked, textureUnlocked, textureUnlocked, Constants.bmapGotham44);
                    myBtnPurchase.setTouchable(Touchable.disabled);
                    myBtnPurchase.setColor(1f, 1f, 1f, .5f);

                }

                // Cancelling inside run turns the repeating schedule into a single run.
                cancel();
            }
        }, 1f, 1f);

    }

    @Override
    public void render(float delta) {
        // Clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // Clears to opaque black so the fade-in from alpha 0 shows black behind the actors.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Begin the batch
        game.batch.begin();

        // Store screen
        imBgStore.setPosition(0, 0);
        // Positions are recomputed each frame so that actors replaced in show() or resume() and
        // labels whose text changed are laid out without any extra calls.
        imStoreLogo.setPosition(32 + 66.46154f, 1080);

        // Both description images share the restore button's top line: 1080 minus 1.5 times the
        // restore button height, plus 20.
        imUpgradeLogo.setPosition(853.3333f, 1080 - myBtnRestore.getHeight() * 1.5f + 20);
        imPurchaseLogo.setPosition(1805.1282f, 1080 - myBtnRestore.getHeight() * 1.5f + 20);

        myBtnRestore.setPosition(102.4f, 1080 - myBtnRestore.getHeight() * 1.5f + 20);
        myBtnExit.setPosition(102.4f, 700);
        myBtnUpgrade.setPosition(955.73334f, 700);
        myBtnPurchase.setPosition(1809.0667f, 700);

        lblUndosRem.setPosition(526.6667f, 576f);
        lblHintsRem.setPosition(1645.7144f, 576f);
        // Centres each "Purchase more:" label under its "remaining" label. For example, with
        // lblUndosRem at x 526.67 and 300 wide, and this label 200 wide, x is 526.67 + 150 - 100 =
        // 576.67. It sits one line height below y 576.
        lblPurchaseMoreUndos.setPosition(lblUndosRem.getX() + lblUndosRem.getWidth()/2 - lblPurchaseMoreUndos.getWidth()/2, 576f - lblUndosRem.getHeight());
        lblPurchaseMoreHints.setPosition(lblHintsRem.getX() + lblHintsRem.getWidth()/2 - lblPurchaseMoreHints.getWidth()/2, 576f - lblUndosRem.getHeight());

        // Every pack button row uses the undo-15 button height. With a height of 100, buttons sit
        // at 576 - 100 - 120 = 356, and their price labels 60 lower at 296.
        myBtnUndo15.setPosition(914.2857f - myBtnUndo15.getWidth() * 3, lblUndosRem.getY() - myBtnUndo15.getHeight() - 60 - 60f);
        mylblUndo15.setPosition(myBtnUndo15.getX() + myBtnUndo15.getWidth()/2 - mylblUndo15.getWidth()/2, myBtnUndo15.getY() - 60f);
        // The undo columns step by the button width plus about 91.43. With a width of 120, x is
        // 554.29, 765.71 and 977.14.
        myBtnUndo50.setPosition(1005.7143f - myBtnUndo15.getWidth() * 2, lblUndosRem.getY() - myBtnUndo15.getHeight() - 60 - 60f);
        mylblUndo50.setPosition(myBtnUndo50.getX() + myBtnUndo50.getWidth()/2 - mylblUndo50.getWidth()/2, myBtnUndo50.getY() - 60f);
        myBtnUndo100.setPosition(1097.1428f - myBtnUndo15.getWidth(), lblUndosRem.getY() - myBtnUndo15.getHeight() - 60 - 60f);
        mylblUndo100.setPosition(myBtnUndo100.getX() + myBtnUndo100.getWidth()/2 - mylblUndo100.getWidth()/2, myBtnUndo100.getY() - 60f);

        // Hint buttons start at 1462.86 and step by 1.5 button widths. With a width of 120, x is
        // 1462.86, 1642.86 and 1822.86.
        myBtnHint15.setPosition(1462.8572f, lblUndosRem.getY() - myBtnUndo15.getHeight() - 60 - 60f);
        mylblHint15.setPosition(myBtnHint15.getX() + myBtnHint15.getWidth()/2 - mylblHint15.getWidth()/2, myBtnHint15.getY() - 60f);
        myBtnHint50.setPosition(1462.8572f + myBtnHint15.getWidth() * 1.5f, lblUndosRem.getY() - myBtnUndo15.getHeight() - 60 - 60f);
        mylblHint50.setPosition(myBtnHint50.getX() + myBtnHint50.getWidth()/2 - mylblHint50.getWidth()/2, myBtnHint50.getY() - 60f);
        myBtnHint100.setPosition(1462.8572f + myBtnHint15.getWidth() * 3, lblUndosRem.getY() - myBtnUndo15.getHeight() - 60 - 60f);
        mylblHint100.setPosition(myBtnHint100.getX() + myBtnHint100.getWidth()/2 - mylblHint100.getWidth()/2, myBtnHint100.getY() - 60f);

        //draw all the stuff in the store screen
        stage.addActor(imBgStore);
        stage.addActor(imStoreLogo);
        stage.addActor(myBtnRestore);
        stage.addActor(myBtnExit);
        stage.addActor(imUpgradeLogo);
        stage.addActor(myBtnUpgrade);
        stage.addActor(imPurchaseLogo);
        stage.addActor(myBtnPurchase);
        stage.addActor(lblUndosRem);
        stage.addActor(lblHintsRem);
        stage.addActor(lblPurchaseMoreUndos);
        stage.addActor(lblPurchaseMoreHints);
        stage.addActor(myBtnUndo15);
        stage.addActor(mylblUndo15);
        stage.addActor(myBtnUndo50);
        stage.addActor(mylblUndo50);
        stage.addActor(myBtnUndo100);
        stage.addActor(mylblUndo100);
        stage.addActor(myBtnHint15);
        stage.addActor(mylblHint15);
        stage.addActor(myBtnHint50);
        stage.addActor(mylblHint50);
        stage.addActor(myBtnHint100);
        stage.addActor(mylblHint100);

        // Drawing happens through the stage's own batch below, after this begin/end pair has
        // closed.
        game.batch.end();

        // Actually draw the actors
        stage.act();
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        // Draws every actor added above through the viewport's camera.
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        // Whenever we resize the window, we need to call update on our port passing the width and height
        // Passing true(centerCamera), to update the matrix of the camera
        gamePort.update(width, height, true);

    }

    @Override
    public void pause() {
        // Pause and hide both stop the menu music; show and resume restart it.
        MenuMusicPlayer.getInstance().pause();
    }

    @Override
    public void resume() {
        // Runs when the app returns to the foreground, for example after a store purchase flow, so
        // the counts are refreshed first.
        MenuMusicPlayer.getInstance().play();
        // Refresh remaining undos/hints
        int undos = GameStateManager.getInstance().getUndosRemaining();
        int hints = GameStateManager.getInstance().getHintsRemaining();
        if(undos < 0){
            undos = 0;
        }
        if(hints < 0){
            hints = 0;
        }
        // The labels show the clamped values, and the same clamped numbers are what get saved
        // below.
        lblUndosRem.setText(undos + " undos remaining");
        lblHintsRem.setText(hints + " hints remaining");

        // Save my updated data to game services

        // Retrieve the stored values or use defaults if not yet stored
        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        // Syncing requires both the stored "isSignedIn" flag and a live signed-in state. The live
        // check is applied only at save time, after the read.
        boolean isSignedIn = prefs.getBoolean("isSignedIn", false);

        if(isSignedIn) {
            // Read the saved data, then write the updated data to game services
            SaveData savedData = SaveData.deserialize(ChurchillSolitaireGame.playServices.readGamesData());
            SaveData saveData;
            if (savedData != null) {
                saveData = new SaveData(undos, hints, savedData.getDealScore(), savedData.getDealTime());
            } else {
                saveData = new SaveData(undos, hints, null, null);
            }
            // A stale "isSignedIn" flag with no live session still triggers the read above but
            // skips the write.
            if (ChurchillSolitaireGame.playServices.isSignedIn()) {
                ChurchillSolitaireGame.playServices.saveGamesData(SaveData.serialize(saveData));
            }
        }
        // Remove upgrade/purchase done
        if(HomeScreen.purchaseHelper.getPurchaseInformation("unlock_all_deals") != null) {
            // Update Buttons to Unlocked-Disabled
            myBtnUpgrade = new MyButton(textureUnlocked, textureUnlocked, textureUnlocked, Constants.bmapGotham44);
            myBtnUpgrade.setTouchable(Touchable.disabled);
            myBtnUpgrade.setColor(1f, 1f, 1f, .5f);
            myBtnPurchase = new MyButton(textureUnlocked, textureUnlocked, textureUnlocked, Constants.bmapGotham44);
            myBtnPurchase.setTouchable(Touchable.disabled);
            myBtnPurchase.setColor(1f, 1f, 1f, .5f);

        }
    }

    @Override
    public void hide() {
        MenuMusicPlayer.getInstance().pause();
    }

    /**
     * Releases this screen's stage and every texture it created, including the shared unlocked
     * texture.
     */
    @Override
    public void dispose() {
        // The stage is disposed first. The texture list covers every Texture field, and
        // textureUnlocked is released once even though up to two replacement buttons use it.
        stage.dispose();
        textureBgStore.dispose();
        texturePurchaseLogo.dispose();
        textureStoreLogo.dispose();
        textureUpgradeLogo.dispose();
        textureRestore.dispose();
        textureRestoreHover.dispose();
        textureExit.dispose();
        textureExitHover.dispose();
        textureUpgrade.dispose();
        textureUpgradeHover.dispose();
        texturePurchase.dispose();
        texturePurchaseHover.dispose();
        textureUndo15.dispose();
        textureUndo15Hover.dispose();
        textureUndo50.dispose();
        textureUndo50Hover.dispose();
        textureUndo100.dispose();
        textureUndo100Hover.dispose();
        textureHint15.dispose();
        textureHint15Hover.dispose();
        textureHint50.dispose();
        textureHint50Hover.dispose();
        textureHint100.dispose();
        textureHint100Hover.dispose();
        textureUnlocked.dispose();
    }
}
