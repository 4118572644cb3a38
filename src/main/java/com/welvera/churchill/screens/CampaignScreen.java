/*
 * Shows the campaign modal: a scrollable row of deal packs above a scrollable row of games, and
 * the restore, cancel and upgrade controls. Choosing a pack rebuilds the game row through
 * addGameNumberTable, or starts a purchase when the pack is still locked. Choosing a trial or a
 * deal writes REQUESTED_PACK and REQUESTED_GAME_NUMBER to the "CS Preferences" store, opens
 * SagaScreen and disposes this screen. The fields lastPlayedGameNumber and lastDealClicked carry
 * the current selection between the listeners, the two table builders and updateTable. The
 * constructor has to build both rows before the first render, because render positions and adds
 * their scroller tables on every frame.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.GameDeckManager;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.mediaplayer.GameMusicPlayer;
import com.welvera.churchill.models.DealPack;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.utils.Logger;
import com.welvera.churchill.views.MyButton;
import com.welvera.churchill.views.MyLabel;

import java.util.Arrays;
import java.util.List;

public class CampaignScreen implements Screen {

    private Table tableGamePack;
    /**
     * Holds the trials button and every pack button. addGamePackTable sets it to one checked
     * button at most and at least, so checking a pack unchecks the previous one.
     */
    final ButtonGroup buttonGroupPack = new ButtonGroup();
    /**
     * Shared by the three trial cards and by the deal cards of whichever pack is shown; the trial
     * and deal touch handlers clear it before a new pick.
     */
    final ButtonGroup buttonGroupNumber = new ButtonGroup();
    private MyButton myBtnGamePack;
    private MyLabel lblGamePackNumber;
    private ScrollPane scrollPaneGamePack, scrollPaneGameNumber;
    private MyButton myBtnGameNumber, myBtnTrials;
    private MyLabel myLblTrials;
    private MyLabel lblGameNumber;
    private MyLabel lblPointsnTime;
    private Table tableGameNumber, tableScrollerGameNumber, tableScrollerGamePack;
    final ChurchillSolitaireGame game;
    /**
     * World size in stage units after the constructor stretches one axis to the screen's aspect
     * ratio. render subtracts shiftRight and shiftUp from the camera centre.
     */
    float worldHeight, worldWidth, shiftRight;
    private OrthographicCamera camera;
    private Viewport gamePort;
    private Stage stage;
    private Texture textureBgCampaign;
    private Image imBgCampaign;
    private Texture textureCampaignBoard;
    private Image imCampaignBoard;
    private MyLabel lblRestorePurchases;
    private MyLabel lblCancel;
    private MyLabel myLblLoading;
    private float campaignBoardWidth, campaignBoardHeight;
    private Texture texturePack, texturePackHover, texturePackLocked, texturePackLockedHover;
    private Texture textureGameNumber, textureGameNumberHover;
    private Texture textureHLine;
    private Image imHLine;
    private MyLabel myLblUpgradePremium;
    /**
     * Negative values -1, -2 and -3 select the easy, medium and hard trial card, a positive value
     * selects that deal's card, and 0 leaves every card unchecked.
     */
    private int lastPlayedGameNumber;
    /**
     * 0 means the trials pack; otherwise it is the pack number parsed from the clicked pack's game
     * string and used to decide which pack button starts checked.
     */
    private int lastDealClicked;
    private MyButton myBtnEasy, myBtnMedium, myBtnHard;
    private MyLabel myLblEasy, mylblEasyVal;
    private MyLabel myLblMedium, myLblMediumVal;
    private MyLabel myLblHard, myLblHardVal;
    private Texture textureUpgrade, textureUpgradeHover;
    private MyButton myBtnUpgrade;
    /**
     * When true and a saved game exists, Cancel resumes the board instead of going to the home
     * screen.
     */
    private boolean redirectToPlayboard = false;
    private Texture textureUnlocked;

    /**
     * Unlike shiftRight, this is the whole added height, so all the extra vertical space falls
     * below the original world.
     */
    float shiftUp;

    public CampaignScreen(final ChurchillSolitaireGame g, boolean redirectToPlayboard) {

        game = g;
        worldHeight = Constants.HEIGHT;
        worldWidth = Constants.WIDTH;
        // The world is widened when the screen is relatively wider than the natural ratio, and
        // heightened when it is relatively taller; on an exact match both stay at the constants
        // and both shifts stay 0.
        float naturalRatio  = (worldHeight / worldWidth);
        float screenRatio   = ((float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth());
        if (naturalRatio > screenRatio) {
            float oldWidth = worldWidth;
            worldWidth = (Constants.HEIGHT / Gdx.graphics.getHeight()) * Gdx.graphics.getWidth();
            // Half the added width is kept so that the camera can recentre. If the width grew from
            // 2000 to 2400, shiftRight is 200 and render puts the camera at 1200 - 200 = 1000, the
            // middle of the original width.
            shiftRight = (worldWidth - oldWidth) / 2;
        } else if (naturalRatio < screenRatio) {
            float oldHeight = worldHeight;
            worldHeight = (Constants.WIDTH / Gdx.graphics.getWidth()) * Gdx.graphics.getHeight();
            // If the height grew from 1000 to 1200, shiftUp is 200 and the camera's y is 600 - 200
            // = 400, so the view spans y from -200 to 1000 and the original top edge stays at the
            // top.
            shiftUp = worldHeight - oldHeight;
        }
        //setup camera and viewport
        camera = new OrthographicCamera(worldWidth, worldHeight);
        gamePort = new FitViewport(worldWidth, worldHeight, camera);
        stage = new Stage(gamePort);
        // The stage receives all touches, so only actors that are on it react.
        Gdx.input.setInputProcessor(stage);

        this.redirectToPlayboard = redirectToPlayboard;

        // Alpha is forced to 0 first so the fade starts from invisible instead of from the stage's
        // current alpha.
        stage.addAction(Actions.sequence(
                Actions.alpha( 0f ),
                Actions.fadeIn(Constants.TRANSITION_DURATION)));

        textureBgCampaign = new Texture("bg_settings.jpg");
        imBgCampaign = new Image(textureBgCampaign);
        // The same offsets as the camera make the background fill the whole widened world,
        // including the strip below or beside the original area.
        imBgCampaign.setPosition(-shiftRight, -shiftUp);
        imBgCampaign.setSize(worldWidth, worldHeight);

        textureCampaignBoard = new Texture("modal_gameselector_upgrade_noline.png");
        imCampaignBoard = new Image(textureCampaignBoard);

        lblRestorePurchases = new MyLabel("RESTORE PURCHASES", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        lblCancel = new MyLabel("CANCEL", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblLoading = new MyLabel("LOADING...", Color.valueOf("#C8A483"), Constants.bmapGothamBold);
        myLblLoading.setVisible(false);

        // The board's texture size is captured once and then drives every layout position in
        // render and in both table builders.
        campaignBoardWidth = imCampaignBoard.getWidth();
        campaignBoardHeight = imCampaignBoard.getHeight();

        lblCancel.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int point, int button){
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                super.touchUp(event, x, y, point, button);
                // The screen switch runs only after the fade-out completes, inside the stage's own
                // act().
                stage.addAction(Actions.sequence(
                        Actions.fadeOut(Constants.FADEOUT_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The restore flag is written and flushed before PlayBoardScreen
                                // is constructed. Without a saved game, Cancel goes home.
                                if (redirectToPlayboard && GameStateManager.getInstance().hasSavedGame()) {
                                    Preferences prefs = Gdx.app.getPreferences("CS Preferences");
                                    prefs.putBoolean("restore", true);
                                    prefs.flush();
                                    game.setScreen(new PlayBoardScreen(game));
                                } else {
                                    game.setScreen(new HomeScreen(game));
                                }
                                // This frees the stage while act() is still running; render checks
                                // game.getScreen() before drawing for that reason.
                                dispose();
                            }
                        })
                ));
            }
        });

        //Restore Purchases
        lblRestorePurchases.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int point, int button){
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                super.touchUp(event, x, y, point, button);
                // The purchase restore runs only with a network; otherwise the user gets a toast
                // and the sign-in branch below still runs.
                if(game.playServices.isNetworkAvailable()) {
                    HomeScreen.purchaseHelper.restorePurchases();
                } else {
                    game.playServices.showToast("No Internet Connection! Check your connection and try again.");
                }
                // Cloud data is read whenever the player is signed in, whether or not the network
                // check above passed.
                if(game.playServices.isSignedIn()) {
                    //Restoring saved undos, hints and deal results
                    SaveData data=SaveData.deserialize(game.playServices.readGamesData());

                    if(data!=null) {
                        //Preference object
                        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
                        // Undo and hint allowances are only ever raised, never lowered, and
                        // raising one resets its used count to 0.
                        if(data.getUndos()>prefs.getInteger("undos_allowed")) {
                            prefs.putInteger("undos_allowed",data.getUndos());
                            prefs.putInteger("undos_used",0);
                        }
                        if(data.getHints()>prefs.getInteger("hints_allowed")) {
                            prefs.putInteger("hints_allowed",data.getHints());
                            prefs.putInteger("hints_used",0);
                        }
                        if(data.getDealScore()!=null && data.getDealTime()!=null) {
                            // Index i of the two arrays maps to key suffix j = i - 3: entry 0
                            // becomes "_-3", entry 3 becomes "_0" and entry 203 becomes "_200".
                            // Both arrays therefore need at least 204 entries.
                            for(int i=0,j=-3;i<204;i++,j++) {
                                prefs.putInteger("game_score_lose_" + j, data.getDealScore()[i]);
                                prefs.putLong("game_time_lose_" + j, data.getDealTime()[i]);
                            }
                        }
                        prefs.flush();
                        // Rebuilds the trial row so the restored trial scores under keys -1 to -3
                        // appear at once.
                        addGameNumberTable(0);
                        Logger.log("DEBUG","Undos :" + data.getUndos() + "- Hints :" + data.getHints() + " dealScores: " + Arrays.toString(data.getDealScore()) + " dealTime: " + Arrays.toString(data.getDealTime()));
                    }
                }
                // The pack row is rebuilt on every tap, because a restored purchase may unlock
                // packs; unchecking all packs afterwards leaves none highlighted.
                addGamePackTable();
                buttonGroupPack.uncheckAll();
            }
        });

        texturePack = new Texture("ic_campaign_game_pack_icon_icon.png");
        texturePackHover = new Texture("ic_campaign_game_pack_icon_selected_icon.png");
        texturePackLocked = new Texture("ic_campaign_game_pack_icon_gold_icon.png");
        texturePackLockedHover = new Texture("ic_campaign_game_pack_icon_selected_gold_icon.png");
        textureGameNumber = new Texture("ic_campaign_card_unselected.png");
        textureGameNumberHover = new Texture("ic_campaign_card_selected2.png");
        textureHLine = new Texture("divider_modal_campaign.png");
        imHLine = new Image(textureHLine);
        myLblUpgradePremium = new MyLabel("UPGRADE TO PREMIUM\nFOR ACCESS TO ALL 200 DEALS", Color.valueOf("#C8A483"), Constants.bmapGotham44);
        myLblUpgradePremium.setAlignment(Align.center);
        // Each trial card is sized to the hover texture, and later layouts take their widths and
        // heights from myBtnEasy.
        myBtnEasy = new MyButton(textureGameNumber, textureGameNumberHover, textureGameNumberHover, Constants.bmapGotham44);
        myBtnEasy.setSize(textureGameNumberHover.getWidth(), textureGameNumberHover.getHeight());
        myLblEasy = new MyLabel("EASY", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblEasy.setFontScale(0.7f);
        // Two "--" lines are the blank value, replaced by points and time once a score exists.
        mylblEasyVal = new MyLabel("--\n--", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        mylblEasyVal.setWidth(myBtnEasy.getWidth());
        mylblEasyVal.setAlignment(Align.center);
        myBtnMedium = new MyButton(textureGameNumber, textureGameNumberHover, textureGameNumberHover, Constants.bmapGotham44);
        myBtnMedium.setSize(textureGameNumberHover.getWidth(), textureGameNumberHover.getHeight());
        myLblMedium = new MyLabel("MEDIUM", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblMedium.setFontScale(0.7f);
        myLblMediumVal = new MyLabel("--\n--", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblMediumVal.setWidth(myBtnMedium.getWidth());
        myLblMediumVal.setAlignment(Align.center);
        myBtnHard = new MyButton(textureGameNumber, textureGameNumberHover, textureGameNumberHover, Constants.bmapGotham44);
        myBtnHard.setSize(textureGameNumberHover.getWidth(), textureGameNumberHover.getHeight());
        myLblHard = new MyLabel("HARD", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblHard.setFontScale(0.7f);
        myLblHardVal = new MyLabel("--\n--", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblHardVal.setWidth(myBtnHard.getWidth());
        myLblHardVal.setAlignment(Align.center);
        textureUpgrade = new Texture("bttn_modal_campaign_upgrade.png");
        textureUpgradeHover = new Texture("bttn_modal_campaign_upgrade_hover.png");
        textureUnlocked = new Texture("bttn_campaign_unlocked.png");

        // This listener only fires for the first button; show and resume swap in a replacement
        // that has no listener and no touch input.
        myBtnUpgrade = new MyButton(textureUpgradeHover, textureUpgrade, textureUpgradeHover, Constants.bmapGotham44);
        myBtnUpgrade.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int point, int button){
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                super.touchUp(event, x, y, point, button);
                HomeScreen.purchaseHelper.upgradePremium();
            }
        });

        myBtnEasy.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int point, int button){
                // Clearing the deal group on press lets this trial card become the only checked
                // card.
                buttonGroupNumber.uncheckAll();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                super.touchUp(event, x, y, point, button);
                // -1 is the trial key under which easy scores are stored. Trials, like numbered
                // deals, are written to REQUESTED_PACK and REQUESTED_GAME_NUMBER.
                lastPlayedGameNumber = -1;
                Preferences prefs = getPreferences();
                prefs.putString(GameState.REQUESTED_PACK, "trial_easy");
                prefs.putInteger(GameState.REQUESTED_GAME_NUMBER, lastPlayedGameNumber);
                prefs.flush();
                // The requested pack and number must be flushed before SagaScreen is built, which
                // leaves this screen to be disposed.
                game.setScreen(new SagaScreen(game));
                dispose();
            }
        });

        myBtnMedium.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int point, int button){
                buttonGroupNumber.uncheckAll();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                super.touchUp(event, x, y, point, button);
                // Same flow as easy with trial key -2 and pack "trial_medium".
                lastPlayedGameNumber = -2;
                Preferences prefs = getPreferences();
                prefs.putString(GameState.REQUESTED_PACK, "trial_medium");
                prefs.putInteger(GameState.REQUESTED_GAME_NUMBER, lastPlayedGameNumber);
                prefs.flush();
                game.setScreen(new SagaScreen(game));
                dispose();
            }
        });

        myBtnHard.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int point, int button){
                buttonGroupNumber.uncheckAll();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                super.touchUp(event, x, y, point, button);
                // Same flow as easy with trial key -3 and pack "trial_hard".
                lastPlayedGameNumber = -3;
                Preferences prefs = getPreferences();
                prefs.putString(GameState.REQUESTED_PACK, "trial_hard");
                prefs.putInteger(GameState.REQUESTED_GAME_NUMBER, lastPlayedGameNumber);
                prefs.flush();
                game.setScreen(new SagaScreen(game));
                dispose();
            }
        });

        // The last played number must be loaded before the rows are built, since both builders use
        // it to pick the checked card.
        loadLastPlayedGameNumber();
        addGamePackTable();
        addGameNumberTable(0);
    }

    @Override
    public void show() {
        GameMusicPlayer.getInstance().play();
        // Owning the all-deals product replaces the upgrade button with a dimmed, untouchable
        // "unlocked" button; render then positions and adds whatever button the field holds.
        if(HomeScreen.purchaseHelper.getPurchaseInformation("unlock_all_deals")!=null) {
            myBtnUpgrade = new MyButton(textureUnlocked, textureUnlocked, textureUnlocked, Constants.bmapGotham44);
            myBtnUpgrade.setTouchable(Touchable.disabled);
            myBtnUpgrade.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b, 0.5f);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Scene2D
        game.batch.begin();

        // The camera is reset every frame, so its position always follows worldWidth, worldHeight
        // and the two shifts, whatever resize did.
        camera.up.set(0,1,0);
        camera.zoom = 1;
        camera.position.x = (worldWidth) / 2 - shiftRight;

        camera.position.y = (worldHeight) / 2 - shiftUp;

        // The board is centred horizontally on x = 1280 and vertically on the camera, and every
        // other control is placed relative to it, so all of them move together.
        imCampaignBoard.setPosition(1280 - (campaignBoardWidth / 2), camera.position.y - (campaignBoardHeight / 2));
        lblRestorePurchases.setPosition(1280 - (campaignBoardWidth / 2) + 80, (imCampaignBoard.getY() + imCampaignBoard.getHeight()) - lblRestorePurchases.getHeight() - 100);
        lblCancel.setPosition(imCampaignBoard.getX() + campaignBoardWidth - lblCancel.getWidth() - 80, (imCampaignBoard.getY() + imCampaignBoard.getHeight()) - lblCancel.getHeight() - 100);
        myLblUpgradePremium.setPosition(1280 - myLblUpgradePremium.getWidth() - 60, imCampaignBoard.getY() + 50);
        myBtnUpgrade.setPosition(1280 + 60, imCampaignBoard.getY() + 50);
        myLblLoading.setPosition(1280 - (myLblLoading.getPrefWidth() / 2), (imCampaignBoard.getY() + (imCampaignBoard.getHeight() / 2)) - 20);
        // These positions override the y given by setBounds in the table builders; only the sizes
        // set there survive.
        tableScrollerGamePack.setPosition(1280 - (campaignBoardWidth / 2) + (myBtnGamePack.getWidth() / 2), imCampaignBoard.getY() + (imCampaignBoard.getHeight() / 2) + (tableScrollerGamePack.getHeight() / 4));
        tableScrollerGameNumber.setPosition(1280 - (campaignBoardWidth / 2) + myBtnEasy.getPrefWidth(), imCampaignBoard.getY() + (tableScrollerGameNumber.getHeight() / 3));
        imHLine.setPosition(1280 - myLblUpgradePremium.getWidth() - 60, myBtnUpgrade.getY() + myBtnUpgrade.getHeight() + 40);

        // Adding an actor that is already on the stage moves it to the end rather than duplicating
        // it, so this order fixes the draw order each frame.
        stage.addActor(imBgCampaign);
        stage.addActor(imCampaignBoard);
        stage.addActor(lblRestorePurchases);
        stage.addActor(lblCancel);
        stage.addActor(tableScrollerGamePack);
        // render adds the current scroller each frame, and addGameNumberTable removes the old one,
        // so only the newest game row is drawn.
        if(tableScrollerGameNumber != null) {
            stage.addActor(tableScrollerGameNumber);
        }
        stage.addActor(imHLine);
        stage.addActor(myLblUpgradePremium);
        stage.addActor(myBtnUpgrade);
        stage.addActor(myLblLoading);
        game.batch.end();
        // act() runs the fade actions and may run the Cancel transition, which switches screens
        // and disposes this one.
        stage.act();
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The third argument centres the camera, but render sets the camera position again on the
        // next frame.
        gamePort.update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        GameMusicPlayer.getInstance().play();
        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        // Either the all-deals preference flag or the purchase record counts as unlocked, which
        // covers a purchase completed while the app was paused.
        if(prefs.getBoolean("all_deals_unlocked", false) || HomeScreen.purchaseHelper.getPurchaseInformation("unlock_all_deals")!=null) {
            // The old button has to leave the stage first, because render only adds the new
            // instance.
            myBtnUpgrade.remove();
            myBtnUpgrade = new MyButton(textureUnlocked, textureUnlocked, textureUnlocked, Constants.bmapGotham44);
            myBtnUpgrade.setTouchable(Touchable.disabled);
            myBtnUpgrade.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b, 0.5f);
        }
        // Rechecks the last clicked pack two seconds later, once the purchase flow has had time to
        // write its unlock flag.
        updateTable();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Stage and textures are freed, but the MyLabel fonts come from Constants and stay loaded.
        stage.dispose();
        textureBgCampaign.dispose();
        textureCampaignBoard.dispose();
        textureHLine.dispose();
        texturePack.dispose();
        texturePackHover.dispose();
        texturePackLocked.dispose();
        texturePackLockedHover.dispose();
        textureGameNumber.dispose();
        textureGameNumberHover.dispose();
        textureUpgrade.dispose();
        textureUpgradeHover.dispose();
        textureUnlocked.dispose();
    }

    private Preferences getPreferences() {
       return Gdx.app.getPreferences("CS Preferences");
    }

    /**
     * Rebuilds the pack row: the trials button first, then one button for each premium pack, with
     * a second table row of labels under them, all wrapped in a new scroll pane and scroller
     * table.
     */
    public void addGamePackTable() {
        final Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        // The old table is emptied and detached from its scroll pane before a new one is built;
        // the new scroll pane is created further down.
        if(tableGamePack != null) {
            tableGamePack.clearChildren();
            scrollPaneGamePack.removeActor(tableGamePack);
            tableGamePack = null;
        }

        tableGamePack = new Table();
        tableGamePack.setWidth(campaignBoardWidth - 100);
        List<DealPack> dealPacks = GameDeckManager.getDealPacks();

        myBtnTrials = new MyButton(texturePack, texturePackHover, texturePackHover, Constants.bmapGotham44);
        // Trials start checked only when no pack is selected.
        myBtnTrials.setChecked(lastDealClicked == 0);
        myLblTrials = new MyLabel("TRIALS", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        // Show the trial games when the trials pack is clicked
        myBtnTrials.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                addGameNumberTable(0);
            }
        });
        // Each cell's width is fixed to the button's width so the labels in the next row line up
        // with the buttons.
        tableGamePack.add(myBtnTrials).width(myBtnTrials.getWidth());
        // isPurchased is indexed by the position among premium packs only; the label loop below
        // counts the same way, so both loops stay in step.
        boolean[] isPurchased = new boolean[dealPacks.size()];
        int i = 0;
        buttonGroupPack.add(myBtnTrials);
        // One checked at most and at least, with the previous button unchecked on a new pick, so
        // exactly one pack stays highlighted.
        buttonGroupPack.setMaxCheckCount(1);
        buttonGroupPack.setMinCheckCount(1);
        buttonGroupPack.setUncheckLast(true);
        for (final DealPack dealPack : dealPacks) {
            if(dealPack.isPremium()) {
                final String gameString = dealPack.getGameString();
                StringBuffer sb = new StringBuffer(gameString);
                // The pack key is the game string with '_' inserted after its fourth character, so
                // "abcdefg" would become "abcd_efg"; it names both the preference flag and the
                // purchase product.
                sb.insert(4, '_');
                // A pack counts as locked only when all four sources fail: its own preference
                // flag, the all-deals flag, its own purchase record and the all-deals purchase
                // record.
                if(!prefs.getBoolean(sb.toString()+"_unlocked",false) && !prefs.getBoolean("all_deals_unlocked",false) && HomeScreen.purchaseHelper.getPurchaseInformation(sb.toString())==null && HomeScreen.purchaseHelper.getPurchaseInformation("unlock_all_deals")==null) {
                    myBtnGamePack = new MyButton(texturePackLocked, texturePackLockedHover, texturePackLockedHover, Constants.bmapGotham44);
                    isPurchased[i] = false;
                    i++;
                } else {
                    myBtnGamePack = new MyButton(texturePack, texturePackHover, texturePackHover, Constants.bmapGotham44);
                    isPurchased[i] = true;
                    i++;
                }
                // i has already been incremented, so the first premium pack is named "MyBtn1", and
                // pack i is checked when it equals lastDealClicked.
                myBtnGamePack.setName("MyBtn" + i);
                buttonGroupPack.add(myBtnGamePack);
                if(i == lastDealClicked) {
                    myBtnGamePack.setChecked(true);
                }
                tableGamePack.add(myBtnGamePack).width(myBtnGamePack.getWidth());

                myBtnGamePack.addListener(new ClickListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Clearing the group on press lets the button's own click handling leave
                        // only this pack checked.
                        super.touchDown(event, x, y, pointer, button);
                        buttonGroupPack.uncheckAll();
                        return true;
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The game row is hidden and LOADING shows until the work below either
                        // rebuilds the row or starts a purchase.
                        tableScrollerGameNumber.setVisible(false);
                        myLblLoading.setVisible(true);
                        // The worker thread only posts a runnable, so the pack lookup and purchase
                        // call still run on the application thread on a later pass of the main
                        // loop.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        String dealPack = "unlock_all_deals";
                                        // The pack number is the second "_"-separated field of the
                                        // game string, and it is kept so updateTable can check the
                                        // pack after a purchase.
                                        lastDealClicked = Integer.parseInt(gameString.split("_")[1]);
                                        // Pack numbers 1 through 8 map to their product ids; any
                                        // other number keeps "unlock_all_deals".
                                        switch(lastDealClicked)
                                        {
                                            case 1:
                                                dealPack = "deal_pack_1";
                                                break;
                                            case 2:
                                                dealPack = "deal_pack_2";
                                                break;
                                            case 3:
                                                dealPack = "deal_pack_3";
                                                break;
                                            case 4:
                                                dealPack = "deal_pack_4";
                                                break;
                                            case 5:
                                                dealPack = "deal_pack_5";
                                                break;
                                            case 6:
                                                dealPack = "deal_pack_6";
                                                break;
                                            case 7:
                                                dealPack = "deal_pack_7";
                                                break;
                                            case 8:
                                                dealPack = "deal_pack_8";
                                                break;
                                        }
                                        // The same four-source lock check as when the button was
                                        // built, now against the mapped product id.
                                        if(!prefs.getBoolean(dealPack+"_unlocked",false) && !prefs.getBoolean("all_deals_unlocked",false) && HomeScreen.purchaseHelper.getPurchaseInformation(dealPack)==null && HomeScreen.purchaseHelper.getPurchaseInformation("unlock_all_deals")==null) {
                                            HomeScreen.purchaseHelper.purchaseDeals(dealPack);
                                        } else {
                                            // While a purchase is pending, the game row stays
                                            // hidden and LOADING stays visible until updateTable
                                            // or a rebuild changes them.
                                            addGameNumberTable(Integer.parseInt(gameString.split("_")[1]));
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });
            }
        }

        tableGamePack.row();
        // The negative top padding pulls the label up over the button above it; the pack labels
        // below use the same offset.
        tableGamePack.add(myLblTrials).align(Align.center).padTop(-80).setActorWidth(myBtnTrials.getWidth());

        // The counter is reset so isPurchased is read in the same premium-pack order it was
        // written in.
        i = 0;
        for (final DealPack dealPack : dealPacks) {
            if(dealPack.isPremium()) {
                String startString = dealPack.getStartGameNumber();
                if(startString != null) {
                    // The regex strips leading zeros but keeps a lone zero, so "007" becomes "7"
                    // and "000" becomes "0"; null values stay null and print as "null".
                    startString = startString.replaceFirst("^0+(?!$)", "");
                }
                String endString = dealPack.getEndGameNumber();
                if(endString != null) {
                    endString = endString.replaceFirst("^0+(?!$)", "");
                }
                // Unlocked packs get the light label colour and locked packs the gold one,
                // matching the gold locked icon.
                if(isPurchased[i]) {
                    lblGamePackNumber = new MyLabel("#" + startString + "-" + endString, Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
                } else {
                    lblGamePackNumber = new MyLabel("#" + startString + "-" + endString, Color.valueOf("#C8A483"), Constants.bmapGotham44);
                }
                i++;
                tableGamePack.add(lblGamePackNumber).align(Align.center).padTop(-80).setActorWidth(myBtnGamePack.getWidth());
            }
        }


        scrollPaneGamePack = new ScrollPane(tableGamePack);

        tableScrollerGamePack = new Table();
        // The width and height come from the last premium pack button built.
        tableScrollerGamePack.setBounds(1280 - (campaignBoardWidth / 2) + (myBtnGamePack.getWidth() / 2), imCampaignBoard.getY() + (imCampaignBoard.getHeight() / 2) - 100, campaignBoardWidth - myBtnGamePack.getWidth(), myBtnGamePack.getHeight());
        tableScrollerGamePack.add(scrollPaneGamePack).setActorWidth(campaignBoardWidth);
        // Puts the game row back and hides LOADING, which undoes the state a pack click set.
        if(tableScrollerGameNumber != null) {
            tableScrollerGameNumber.setVisible(true);
        }
        myLblLoading.setVisible(false);
    }

    /**
     * Builds the card row. packNumber 0 shows the three trials; any other value shows the deals of
     * that pack. The wrapping table is new on each call.
     */
    public void addGameNumberTable(int packNumber) {

        tableGameNumber = new Table();
        tableGameNumber.setWidth(campaignBoardWidth - 100);

        // Trial scores use the negative keys -1 to -3; any other packNumber is treated as a pack
        // number.
        if(packNumber == 0) {
            Preferences prefs = getPreferences();
            // The loop walks -1, -2, -3 in turn, filling the easy, medium and hard value labels.
            for (int i = -1; i >=-3; i--) {
                int points = prefs.getInteger("game_score_lose_" + i, 0);
                long time = prefs.getLong("game_time_lose_" + i, 0L);
                // The best win score (under the game_score_lose_ keys) takes precedence. Only
                // when it is 0 are the loss score and time (game_score_win_) used.
                if(points == 0) {
                    points = prefs.getInteger("game_score_win_" + i, 0);
                    time = prefs.getLong("game_time_win_" + i, 0L);
                }
                String pointsString = "--";
                String timeString = "--";
                // A score of 0 in both key families keeps "--"; only a positive score shows points
                // and a formatted time.
                if(points > 0) {
                    pointsString = Integer.toString(points) + "pts";
                    timeString = formatTime(time);
                }

                if(i == -1) {
                    mylblEasyVal.setText(pointsString + "\n" + timeString);
                } else if (i == -2) {
                    myLblMediumVal.setText(pointsString + "\n" + timeString);
                } else if (i == -3) {
                    myLblHardVal.setText(pointsString + "\n" + timeString);
                }
            }


            tableGameNumber.clearChildren();
            tableGameNumber.clear();
            // Each column is 1.2 times the easy card's preferred width, which gives a gap between
            // cards.
            tableGameNumber.add(myBtnEasy).width(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.add(myBtnMedium).width(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.add(myBtnHard).width(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.row();
            // The large negative padding lifts the names onto the cards, and the value row below
            // is lifted less, so it sits in the card's lower part.
            tableGameNumber.add(myLblEasy).padTop(-360).align(Align.center).setActorWidth(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.add(myLblMedium).padTop(-360).align(Align.center).setActorWidth(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.add(myLblHard).padTop(-360).align(Align.center).setActorWidth(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.row();
            tableGameNumber.add(mylblEasyVal).padTop(-120).align(Align.center).setActorWidth(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.add(myLblMediumVal).padTop(-120).align(Align.center).setActorWidth(myBtnEasy.getPrefWidth() * 1.2f);
            tableGameNumber.add(myLblHardVal).padTop(-120).align(Align.center).setActorWidth(myBtnEasy.getPrefWidth() * 1.2f);

            // The trial cards are added to the group on every call, and the previous check is then
            // restored from lastPlayedGameNumber.
            buttonGroupNumber.add(myBtnEasy);
            buttonGroupNumber.add(myBtnMedium);
            buttonGroupNumber.add(myBtnHard);
            if(lastPlayedGameNumber == -1) {
                myBtnEasy.setChecked(true);
            } else if(lastPlayedGameNumber == -2) {
                myBtnMedium.setChecked(true);
            } else if(lastPlayedGameNumber == -3) {
                myBtnHard.setChecked(true);
            } else if(lastPlayedGameNumber == 0) {
                buttonGroupNumber.uncheckAll();
            }

        } else {
            tableGameNumber.clearChildren();
            tableGameNumber.clear();
            List<DealPack> dealPacks = GameDeckManager.getDealPacks();
            // packNumber is a 1-based position in the full list from getDealPacks, so pack number N
            // must sit at index N - 1.
            final DealPack dealPack = dealPacks.get(packNumber - 1);
            // Start and end numbers are parsed as integers, so a pack running from "0001" to
            // "0025" yields 25 columns numbered 1 to 25. Every pass checks isPremium, so a
            // non-premium pack gets empty rows.
            for (int i = Integer.parseInt(dealPack.getStartGameNumber()); i <= Integer.parseInt(dealPack.getEndGameNumber()); i++) {
                if(dealPack.isPremium()) {
                    final int gameNumber = i;
                    myBtnGameNumber = new MyButton(textureGameNumber, textureGameNumberHover, textureGameNumberHover, Constants.bmapGotham44);
                    myBtnGameNumber.setName("MyBtn" + i);
                    buttonGroupNumber.add(myBtnGameNumber);
                    // Deal cards allow zero or one checked card, so the row can open with nothing
                    // highlighted.
                    buttonGroupNumber.setMaxCheckCount(1);
                    buttonGroupNumber.setMinCheckCount(0);
                    buttonGroupNumber.setUncheckLast(true);
                    // Only the card of the last played deal starts checked; when nothing was
                    // played, the group is cleared instead.
                    if (i == lastPlayedGameNumber) {
                        myBtnGameNumber.setChecked(true);
                    } else if (lastPlayedGameNumber == 0) {
                        buttonGroupNumber.uncheckAll();
                    }
                    tableGameNumber.add(myBtnGameNumber).width(myBtnGameNumber.getWidth() * 1.2f);

                    // Each card captures its own gameNumber and the pack, so a click requests
                    // exactly that deal.
                    myBtnGameNumber.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            // The board makes the requested deal current, and
                            // CURRENT_GAME_NUMBER is what loadLastPlayedGameNumber reads, so the
                            // chosen deal is highlighted the next time this screen is built.
                            lastPlayedGameNumber = gameNumber;
                            Preferences prefs = getPreferences();
                            prefs.putString(GameState.REQUESTED_PACK, dealPack.getGameString());
                            prefs.putInteger(GameState.REQUESTED_GAME_NUMBER, lastPlayedGameNumber);
                            prefs.flush();
                            game.setScreen(new SagaScreen(game));
                            dispose();
                        }
                    });
                }
            }
            // The three loops fill three table rows: cards, deal numbers, and scores with times.
            tableGameNumber.row();

            for (int i = Integer.parseInt(dealPack.getStartGameNumber()); i <= Integer.parseInt(dealPack.getEndGameNumber()); i++) {
                if(dealPack.isPremium()) {
                    lblGameNumber = new MyLabel("" + i, Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
                    // The number label is sized to the last card built; every card shares the same
                    // texture, so all columns match.
                    tableGameNumber.add(lblGameNumber).padTop(-360).align(Align.center).setActorWidth(myBtnGameNumber.getPrefWidth());
                }
            }
            tableGameNumber.row();

            Preferences prefs = getPreferences();
            // Score lookup follows the trial rule: the lose keys are read first, and the win keys
            // only when that score is 0.
            for (int i = Integer.parseInt(dealPack.getStartGameNumber()); i <= Integer.parseInt(dealPack.getEndGameNumber()); i++) {
                if(dealPack.isPremium()) {
                    int points = prefs.getInteger("game_score_lose_" + i, 0);
                    long time = prefs.getLong("game_time_lose_" + i, 0L);
                    if(points == 0) {
                        points = prefs.getInteger("game_score_win_" + i, 0);
                        time = prefs.getLong("game_time_win_" + i, 0L);
                    }
                    String pointsString = "--";
                    String timeString = "--";
                    if(points > 0) {
                        pointsString = Integer.toString(points) + "pts";
                        timeString = formatTime(time);
                    }
                    lblPointsnTime = new MyLabel(pointsString + "\n" + timeString, Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
                    lblPointsnTime.setAlignment(Align.center);
                    tableGameNumber.add(lblPointsnTime).align(Align.center).padTop(-120).setActorWidth(myBtnGameNumber.getPrefWidth());
                }
            }
        }
        // Each call wraps the new table in a fresh scroll pane, so the scroll position starts
        // over.
        scrollPaneGameNumber = new ScrollPane(tableGameNumber);
        // The row built before leaves the stage, so only the new one is drawn.
        if (tableScrollerGameNumber != null) tableScrollerGameNumber.remove();
        tableScrollerGameNumber = new Table();//this is so that you can place the scrollPane

        tableScrollerGameNumber.clearChildren();
        tableScrollerGameNumber.clear();
        // The scroller starts one card width in from the board's left edge and is two card widths
        // narrower than the board; its height is 1.5 cards plus one two-line value label.
        tableScrollerGameNumber.setBounds(1280 - (campaignBoardWidth / 2) + myBtnEasy.getPrefWidth(), imCampaignBoard.getY(), campaignBoardWidth - (myBtnEasy.getPrefWidth() * 2), (myBtnEasy.getHeight() * 1.5f) + mylblEasyVal.getPrefHeight());
        tableScrollerGameNumber.add(scrollPaneGameNumber).setActorWidth(campaignBoardWidth);
        // Showing the row and hiding LOADING here completes the loading state a pack click
        // started.
        tableScrollerGameNumber.setVisible(true);
        myLblLoading.setVisible(false);
    }

    /**
     * Splits a whole number of seconds into zero-padded hours, minutes and seconds.
     */
    private String formatTime(long gameTime) {
        // For 3725 seconds this gives 1 hour, 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds, so
        // "01:02:05".
        int timerHour = (int) (gameTime) /3600;
        int timerMinute = (int) (gameTime % 3600) /60;
        int timerSecond = (int) (gameTime) % 60;
        return String.format("%02d:%02d:%02d", timerHour, timerMinute, timerSecond);
    }

    private void loadLastPlayedGameNumber() {
        Preferences prefs = getPreferences();
        // Returns 0 when nothing is stored, which leaves every card unchecked.
        lastPlayedGameNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER,0);
    }

    /**
     * Called from resume, which follows a return from the purchase flow, to show the purchased
     * pack or fall back to trials.
     */
    public void updateTable() {
        Timer timer = Timer.instance();
        // The task runs once after a 2 second delay; the cancel() at its end drops any later runs.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                String identifier = "deal_pack_";
                identifier+=lastDealClicked;
                Logger.log("DEBUG", "Deal Clicked : " + identifier);
                Preferences prefs = Gdx.app.getPreferences("CS Preferences");
                // Only the preference flags are checked here, not the purchase records. When
                // lastDealClicked is 0 the key is "deal_pack_0".
                if(!prefs.getBoolean(identifier+"_unlocked",false) && !prefs.getBoolean("all_deals_unlocked",false)) {
                    buttonGroupPack.uncheckAll();
                    myLblLoading.setVisible(false);
                    // Falling back to trials resets the selection and shows the game row again,
                    // but leaves the rows themselves unchanged.
                    if(myBtnTrials != null) {
                        lastDealClicked = 0;
                        myBtnTrials.setChecked(true);
                        tableScrollerGameNumber.setVisible(true);
                    }
                } else {
                    Logger.log("DEBUG", "Deal Purchased : " + identifier);
                    // Resetting to 0 before the rebuild makes the trials button the checked one in
                    // the new pack row.
                    lastDealClicked = 0;
                    addGamePackTable();
                }
                cancel();
            }
        }, 2);
    }
}
