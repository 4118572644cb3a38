/*
 * Builds and runs the main menu. The constructor sizes a world that matches the screen's aspect
 * ratio, loads the textures, reads the stored flags through getCSPreferences, creates the labels
 * and buttons with their handlers, and lays them out. Each render re-adds those actors while no
 * upgrade popup is open, refreshes the rank and career labels from User, then acts and draws the
 * stage. show restarts menu music, may sign in to play services, saves sign-in flags, checks the
 * purchase on the render thread and schedules career-score submissions. Most navigation buttons
 * disable input, fade the stage out, then switch screens and call dispose, which releases every
 * texture and the stage.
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.User;
import com.welvera.churchill.purchase.PurchaseHelper;
import com.welvera.churchill.utils.Logger;
import com.welvera.churchill.views.MyButton;
import com.welvera.churchill.views.MyDialog;
import com.welvera.churchill.views.MyLabel;
import com.welvera.churchill.views.MyStage;

public class HomeScreen implements Screen {
    final ChurchillSolitaireGame game;

    /**
     * Static flag shared by render and showPopupForRandom. While it is true, render stops
     * re-adding the menu actors, so the backdrop and dialog stay on top. It also keeps a second
     * popup from opening. Both dialog buttons reset it to false.
     */
    public static boolean hasRandomPopupBeenDisplayed;
    float worldHeight;
    float worldWidth;
    /**
     * Half of the extra world width added for a wide screen. Backgrounds are placed at -shiftRight
     * and the camera is offset by it, so the original layout coordinates stay centred.
     */
    float shiftRight;
    private OrthographicCamera camera;
    private Viewport gamePort;
    private Stage stage;
    public static PurchaseHelper purchaseHelper;
    private Texture bgHome;
    private Image imHome;
    private Texture gameBoardBrand;
    private Image imBrand;
    private Texture textureBgBoard;
    private Image imBgBoard;
    MyLabel lblRankTitle;
    MyLabel lblRankVal;
    MyLabel lblCarScoreTitle;
    MyLabel lblCarScoreVal;
    MyLabel lblCarVicTitle;
    MyLabel lblCarVicVal;
    private Texture textureRank;
    private Texture textureRankHover;
    private MyButton myBtnRank;
    private Texture textureCampaign;
    private Texture textureCampaignHover;
    private MyButton myBtnCampaign;
    private Texture textureRandom;
    private Texture textureRandomHover;
    private MyButton myBtnRandom;
    private Texture textureSettings;
    private Texture textureSettingsHover;
    private MyButton myBtnSettings;
    private Texture textureInfo;
    private Texture textureInfoHover;
    private MyButton myBtnInfo;
    private Texture textureStore;
    private Texture textureStoreHover;
    private MyButton myBtnStore;
    private Texture textureGooglePlay;
    private Texture textureGooglePlayHover;
    private MyButton myBtnGooglePlay;


    private Texture textureResume;
    private Texture textureResumeHover;
    private MyButton myBtnResume;
    private boolean hideResume;

    /**
     * These static flags are overwritten from the "CS Preferences" store on every getCSPreferences
     * call, so they reflect the last read rather than any in-memory change.
     */
    public static boolean isFirstTime;
    private Preferences prefs;
    public static boolean isSoundOn;
    public static boolean isMusicOn;
    public static boolean isSignedIn;
    public static boolean isPremium;    // purchase - check status


    /**
     * The whole extra world height added for a tall screen. Backgrounds start at -shiftUp, so all
     * of the added height lies below y = 0.
     */
    float shiftUp;

    /**
     * The popup textures stay null until showPopupForRandom runs, which is why dispose checks
     * them.
     */
    private Texture textureRandomModal;
    private Texture textureCancel;
    private Texture textureCancelHover;
    private Texture textureUpgrade;
    private Texture textureUpgradeHover;

    public HomeScreen(final ChurchillSolitaireGame game) {

        this.game = game;
        this.worldHeight = Constants.HEIGHT;
        this.worldWidth = Constants.WIDTH;

        // Worked example: a 1600-wide, 1000-high world gives gameRatio 0.625. A 2400x1080 screen
        // gives screenRatio 0.45, so the first branch runs: worldWidth = 1000 / 1080 * 2400 ≈
        // 2222.2 and shiftRight ≈ 311.1. When the ratios are equal, neither branch runs and both
        // shifts stay 0.
        float gameRatio = this.worldHeight / this.worldWidth;
        float screenRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

        if (gameRatio > screenRatio) { // screen is wider than the game ratio: widen the world and shift it right
            float oldWidth = worldWidth;
            // The world height is a float, so the division is done in floating point even though
            // the screen sizes are ints.
            worldWidth = this.worldHeight / Gdx.graphics.getHeight() * Gdx.graphics.getWidth();
            shiftRight = (worldWidth - oldWidth) / 2;
        } else if (gameRatio < screenRatio) {
            float oldHeight = worldHeight;
            worldHeight = this.worldWidth / Gdx.graphics.getWidth() * Gdx.graphics.getHeight();
            shiftUp = worldHeight - oldHeight;
        }
        camera = new OrthographicCamera(worldWidth, worldHeight);
        // Because the world already has the screen's aspect ratio, the FitViewport fills the
        // screen without bars.
        gamePort = new FitViewport(worldWidth, worldHeight, camera);
        stage = new MyStage(gamePort);
        // The stage receives input from here on. Handlers set the processor to null before
        // leaving, so no further clicks start a second transition.
        Gdx.input.setInputProcessor(stage);
        // Starts the stage fully transparent and fades it in.
        stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(Constants.TRANSITION_DURATION)));
        purchaseHelper = new PurchaseHelper(game);

        SoundPlayer.getInstance();

        bgHome = new Texture("bg_home.png");
        imHome = new Image(bgHome);
        imHome.setPosition(-shiftRight, -shiftUp);
        imHome.setSize(worldWidth, worldHeight);


        gameBoardBrand = new Texture("ic_logo_home.png");
        imBrand = new Image(gameBoardBrand);


        textureBgBoard = new Texture("bg_settings.jpg");
        imBgBoard = new Image(textureBgBoard);
        imBgBoard.setPosition(-shiftRight, -shiftUp);
        imBgBoard.setSize(worldWidth, worldHeight);

        // Must run before the music check below and before prefs is read for the saved board,
        // because it assigns prefs and the static flags.
        getCSPreferences();

        if (isMusicOn) {
            // Only calls setMusic when music is enabled and the player reports both isNull() and
            // not isPlaying().
            if (MenuMusicPlayer.getInstance().isNull() && !MenuMusicPlayer.getInstance().isPlaying()) {
                MenuMusicPlayer.getInstance().setMusic();
            }
        }

        User user = User.getInstance();
        float margin = 20;
        lblRankTitle = new MyLabel("RANK", Color.WHITE, Constants.bmapGotham44);
        lblRankVal = new MyLabel(user.getRank().getName().toUpperCase(), Color.GRAY, Constants.bmapGotham44);

        lblCarScoreTitle = new MyLabel("CAREER SCORE", Color.WHITE, Constants.bmapGotham44);
        lblCarScoreVal = new MyLabel(user.getCareerScore() + "", Color.GRAY, Constants.bmapGotham44);

        lblCarVicTitle = new MyLabel("CAREER VICTORY", Color.WHITE, Constants.bmapGotham44);
        lblCarVicVal = new MyLabel(user.getCareerVictory() + "", Color.GRAY, Constants.bmapGotham44);

        textureRank = new Texture(User.getInstance().getRank().getImgBadgePath());
        // Both the normal and hover textures are loaded from the rank's badge path, so the button
        // looks the same when hovered.
        textureRankHover = new Texture(User.getInstance().getRank().getImgBadgePath());
        myBtnRank = new MyButton(textureRank, textureRankHover, textureRank, Constants.bmapGotham44);

        textureCampaign = new Texture("bttn_newgame_button.png");
        textureCampaignHover = new Texture("bttn_newgame_button_hover.png");
        myBtnCampaign = new MyButton(textureCampaign, textureCampaignHover, textureCampaign, Constants.bmapGotham44);

        textureRandom = new Texture("bttn_freeplay_button.png");
        textureRandomHover = new Texture("bttn_freeplay_button_hover.png");
        myBtnRandom = new MyButton(textureRandom, textureRandomHover, textureRandom, Constants.bmapGotham44);
        // Without the premium flag, the free-play button is drawn at half opacity. The purchase
        // check in show restores full opacity.
        if(!HomeScreen.isPremium){
            myBtnRandom.setColor(1, 1, 1, 0.5f);
        }

        textureSettings = new Texture("bttn_settings_button.png");
        textureSettingsHover = new Texture("bttn_settings_button_hover.png");
        myBtnSettings = new MyButton(textureSettings, textureSettingsHover, textureSettings, Constants.bmapGotham44);

        textureInfo = new Texture("bttn_about_button.png");
        textureInfoHover = new Texture("bttn_about_button_hover.png");
        myBtnInfo = new MyButton(textureInfo, textureInfoHover, textureInfo, Constants.bmapGotham44);

        textureStore = new Texture("bttn_store_button.png");
        textureStoreHover = new Texture("bttn_store_button_hover.png");
        myBtnStore = new MyButton(textureStore, textureStoreHover, textureStore, Constants.bmapGotham44);

        textureGooglePlay = new Texture("bttn_google_play_green.png");
        textureGooglePlayHover = new Texture("bttn_google_play_hover.png");
        myBtnGooglePlay = new MyButton(textureGooglePlay, textureGooglePlayHover, textureGooglePlay, Constants.bmapGotham44);

        textureResume = new Texture("bttn_resume_button.png");
        textureResumeHover = new Texture("bttn_resume_button_hover.png");
        myBtnResume = new MyButton(textureResume, textureResumeHover, textureResume, Constants.bmapGotham44);

        Json json = new Json();
        // Reads the stored board JSON. A saved state whose time is 0 sets hideResume, and render
        // then skips the Resume button even if a saved game exists.
        GameState gameState = json.fromJson(GameState.class, prefs.getString(GameState.CURRENT_BOARD_STATE));
        if(gameState != null && gameState.getTime() == 0) {
            hideResume = true;
        }

        /*************************** Handlers *******************************/
        myBtnRank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pattern shared by the fading buttons: input is cleared, the stage fades out, and
                // the Runnable at the end of the sequence sets the next screen and then disposes
                // this one.
                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new RankScreen(game));
                        dispose();
                    }
                })));
            }
        });

        myBtnCampaign.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);
                if (isMusicOn) {
                    if (MenuMusicPlayer.getInstance().isNull() && !MenuMusicPlayer.getInstance().isPlaying()) {
                        MenuMusicPlayer.getInstance().setVolume();
                    }
                }
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Rereads the store so the write below goes to the current Preferences
                        // instance and the static flags are refreshed.
                        Preferences prefs = getCSPreferences();
                        // A campaign start always begins a fresh board; Resume is the only button
                        // here that writes restore = true.
                        prefs.putBoolean("restore", false);
                        prefs.flush();
                        game.setScreen(new CampaignScreen(game, false));
                        dispose();
                    }
                })));

            }
        });

        myBtnRandom.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Premium users switch to PlayBoardScreen immediately, with no fade. The store
                // records the "random" pack and restore = false so the board starts a new random
                // game. Other users get the upgrade popup instead.
                if (isPremium) {
                    Preferences prefs = getCSPreferences();
                    prefs.putString(GameState.REQUESTED_PACK, "random"); //passing the different pack key
                    prefs.putBoolean("restore", false);
                    prefs.flush();
                    Gdx.input.setInputProcessor(null);
                    game.setScreen(new PlayBoardScreen(game));
                    dispose();
                } else {
                    showPopupForRandom();
                }
            }
        });

        myBtnSettings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);
                if (isMusicOn) {
                    if (MenuMusicPlayer.getInstance().isNull() && !MenuMusicPlayer.getInstance().isPlaying()) {
                        MenuMusicPlayer.getInstance().setVolume();
                    }
                }
                // Menu music is stopped before the fade to the settings screen. show starts it
                // again when this menu is displayed later.
                MenuMusicPlayer.getInstance().stop();
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new SettingsScreen(game));
                        dispose();
                    }
                })));
            }
        });

        myBtnInfo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new InfoScreen(game));
                        dispose();
                    }
                })));
            }
        });

        myBtnStore.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new StoreScreen(game));
                        dispose();
                    }
                })));
            }
        });

        myBtnGooglePlay.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Starts a sign-in if needed, waits 100 ms on the calling thread, then checks
                // again. The score view only opens if sign-in is reported by then, and in that
                // case the signed-in flag is saved.
                if (!game.playServices.isSignedIn()) {
                    game.playServices.signIn();
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (game.playServices.isSignedIn()) {
                    prefs.putBoolean("isSignedIn", true);
                    prefs.flush();
                    game.playServices.showScore();
                }
            }
        });

        myBtnResume.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Input is cleared first. With a saved game, restore = true is stored and
                // PlayBoardScreen opens without a fade.
                Gdx.input.setInputProcessor(null);
                if (GameStateManager.getInstance().hasSavedGame()) {
                    Preferences prefs = getCSPreferences();
                    prefs.putBoolean("restore", true);
                    prefs.flush();
                    game.setScreen(new PlayBoardScreen(game));
                    dispose();
                }
            }
        });

        //home board
        imBrand.setPosition(102.4f, Constants.HEIGHT - imBrand.getHeight() - 144);
        // Label rows step down by one label height plus 10 per row. For row k (1 to 3), y = HEIGHT
        // - logo height - 240 - k * labelHeight - 10 * (k - 1). Values sit at the title's x +
        // title width + 20.
        lblRankTitle.setPosition(102.4f, Constants.HEIGHT - gameBoardBrand.getHeight() - 240 - lblRankTitle.getHeight());
        lblRankVal.setPosition(102.4f + lblRankTitle.getWidth() + margin, Constants.HEIGHT - gameBoardBrand.getHeight() - 240 - lblRankTitle.getHeight());

        lblCarScoreTitle.setPosition(102.4f, Constants.HEIGHT - gameBoardBrand.getHeight() - 240 - (lblRankTitle.getHeight() * 2) - 10);
        lblCarScoreVal.setPosition(102.4f + lblCarScoreTitle.getWidth() + margin, Constants.HEIGHT - gameBoardBrand.getHeight() - 240 - (lblRankTitle.getHeight() * 2) - 10);

        lblCarVicTitle.setPosition(102.4f, Constants.HEIGHT - gameBoardBrand.getHeight() - 240 - (lblRankTitle.getHeight() * 3) - 20);
        lblCarVicVal.setPosition(102.4f + lblCarVicTitle.getWidth() + margin, Constants.HEIGHT - gameBoardBrand.getHeight() - 240 - (lblRankTitle.getHeight() * 3) - 20);

        // Positions the rank badge button relative to the logo texture's height.
        myBtnRank.setPosition(1290, Constants.HEIGHT - gameBoardBrand.getHeight() - 180);

        // Buttons form a grid measured down from y = 720. If a button is 100 high, rows start at
        // 620, 500 and 380 (the third row, used in render, is 720 - 300 - 40). Info is
        // right-aligned to Campaign's right edge, and Store shares Random's x.
        myBtnCampaign.setPosition(102.4f, 720 - myBtnCampaign.getHeight());
        myBtnRandom.setPosition(102.4f + myBtnCampaign.getWidth() + margin, 720 - myBtnCampaign.getHeight());
        myBtnSettings.setPosition(102.4f, 720 - (myBtnCampaign.getHeight() * 2) - margin);
        myBtnInfo.setPosition(myBtnCampaign.getX() + myBtnCampaign.getWidth() - myBtnInfo.getWidth(), 720 - (myBtnCampaign.getHeight() * 2) - margin);
        myBtnStore.setPosition(myBtnRandom.getX(), 720 - (myBtnRandom.getHeight() * 2) - margin);
    }

    @Override
    public void show() {
        // Always restarts the menu player; setMusic is only called when music is enabled, but play
        // is called either way.
        MenuMusicPlayer.getInstance().stop();
        if (isMusicOn) {
            MenuMusicPlayer.getInstance().setMusic();
        }
        MenuMusicPlayer.getInstance().play();

        // Sign-in is attempted on first launch or when a previous session stored isSignedIn. The
        // isfirsttime = false write below ensures the first-launch case happens once.
        if (isFirstTime || isSignedIn) {
            Logger.log("DEBUG", "Sighning In");
            game.playServices.signIn();
        }
        
        if(game.playServices.isSignedIn()){
        	prefs.putBoolean("isSignedIn", true);
        }
        
        prefs.putBoolean("isfirsttime", false);

        prefs.flush();

        // The new thread only posts a Runnable, so the purchase lookup itself runs on the render
        // thread during a later frame. A NullPointerException from the helper is logged rather
        // than thrown.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A non-null purchase record for "unlock_all_deals" marks the user
                            // premium and restores full opacity on the free-play button. A null
                            // result leaves both unchanged.
                            if (purchaseHelper.getPurchaseInformation("unlock_all_deals") != null) {
                                HomeScreen.isPremium = true;
                                myBtnRandom.setColor(1, 1, 1, 1);
                            }
                        } catch (NullPointerException ex) {
                            Logger.log("DEBUG","purchase helper error :" + ex.getMessage());
                        }
                    }
                });
            }
        });
        t1.start();

        if (isSignedIn) {
            Timer timer = new Timer();
            // libGDX Timer arguments: first run after 3 s, then every 3 s, with repeatCount 3. The
            // task therefore runs four times, at 3, 6, 9 and 12 seconds. Each run submits the
            // local career score (with 0) or career victory (with 199) only when it exceeds the
            // value from play services and comparePlayers() returns true.
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    long pCareerScore = game.playServices.getCareerScore();
                    long pCareerVictory = game.playServices.getCareerVictory();

                    if (User.getInstance().getCareerScore() > pCareerScore) {
                        if(game.playServices.comparePlayers()){
                            game.playServices.submitScore(User.getInstance().getCareerScore(), 0);
                        }
                    }
                    if (User.getInstance().getCareerVictory() > pCareerVictory) {
                        if (game.playServices.comparePlayers()) {
                            game.playServices.submitScore(User.getInstance().getCareerVictory(), 199);
                        }
                    }
                }
            }, 3.0f, 3.0f, 3);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Re-adding an actor that already belongs to the stage detaches it and appends it again,
        // so each frame keeps one copy of each actor and restores this draw order. While the popup
        // flag is set this block is skipped, and imBgBoard with the dialog stays above the menu.
        if (!hasRandomPopupBeenDisplayed) {
            game.batch.begin();
            updateScoreLabels();

            camera.up.set(0, 1, 0);
            camera.zoom = 1f;
            camera.position.x = worldWidth / 2 - shiftRight;
            camera.position.y = worldHeight / 2 - shiftUp;
            stage.addActor(imHome);
            stage.addActor(imBrand);
            stage.addActor(lblRankTitle);
            stage.addActor(lblRankVal);
            stage.addActor(lblCarScoreTitle);
            stage.addActor(lblCarScoreVal);
            stage.addActor(lblCarVicTitle);
            stage.addActor(lblCarVicVal);

            stage.addActor(myBtnRank);

            stage.addActor(myBtnCampaign);
            stage.addActor(myBtnRandom);

            stage.addActor(myBtnSettings);
            stage.addActor(myBtnInfo);

            stage.addActor(myBtnStore);

            myBtnGooglePlay.setPosition(102.4f, 720 - myBtnRandom.getHeight() * 3.0f - 40);
            stage.addActor(myBtnGooglePlay);

            // Resume appears only when GameStateManager reports a saved game and the stored board
            // did not have time 0. It takes the third row at the same x as Info.
            if (GameStateManager.getInstance().hasSavedGame() && !hideResume) {
                myBtnResume.setPosition(myBtnCampaign.getX() + myBtnCampaign.getWidth() - myBtnInfo.getWidth(), (720 - myBtnRandom.getHeight() * 3.0f - 40));
                stage.addActor(myBtnResume);
            }

            game.batch.end();
        }
        // act runs the fade actions, and a finished fade-out may switch screens and dispose the
        // stage here.
        stage.act(delta);
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    /**
     * Reads User on every frame, so the labels follow any change to rank or career totals. The
     * rank text is only replaced when both the rank and its name are non-null; the totals are
     * always rewritten.
     */
    private void updateScoreLabels() {
        User user = User.getInstance();

        if(User.getInstance().getRank() != null && User.getInstance().getRank().getName() != null) {
            lblRankVal.setText(user.getRank().getName().toUpperCase());
        }
        lblCarScoreVal.setText(String.valueOf(user.getCareerScore()));
        lblCarVicVal.setText(String.valueOf(user.getCareerVictory()));
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the viewport. render then repositions it using the
        // shift offsets.
        gamePort.update(width, height, true);
    }

    @Override
    public void pause() {
        MenuMusicPlayer.getInstance().pause();

    }

    @Override
    public void resume() {
        MenuMusicPlayer.getInstance().play();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Called by the handlers right after setScreen. Every texture loaded in the constructor is
        // released here, along with the stage that owns the actors.
        bgHome.dispose();
        textureBgBoard.dispose();
        gameBoardBrand.dispose();
        textureRank.dispose();
        textureRankHover.dispose();
        textureCampaign.dispose();
        textureCampaignHover.dispose();
        textureRandom.dispose();
        textureRandomHover.dispose();
        textureSettings.dispose();
        textureSettingsHover.dispose();
        textureInfo.dispose();
        textureInfoHover.dispose();
        textureStore.dispose();
        textureStoreHover.dispose();
        textureGooglePlay.dispose();
        textureGooglePlayHover.dispose();

        textureResume.dispose();
        textureResumeHover.dispose();

        // The modal textures exist only if the upgrade dialog was opened, hence the null checks.
        if (textureRandomModal != null) textureRandomModal.dispose();
        if (textureCancel != null) textureCancel.dispose();
        if (textureCancelHover != null) textureCancelHover.dispose();
        if (textureUpgrade != null) textureUpgrade.dispose();
        if (textureUpgradeHover != null) textureUpgradeHover.dispose();
        stage.dispose();
    }

    private Preferences getCSPreferences() {
        // Reloads all five static flags from the store, using defaults when a key is absent: music
        // and sound on, first time true, not signed in, not premium. The instance is kept in prefs
        // for later writes.
        prefs = Gdx.app.getPreferences("CS Preferences");
        isMusicOn = prefs.getBoolean("music", true);
        isSoundOn = prefs.getBoolean("sound", true);
        isFirstTime = prefs.getBoolean("isfirsttime", true);
        isSignedIn = prefs.getBoolean("isSignedIn", false);
        isPremium = prefs.getBoolean("all_deals_unlocked", false);
        return prefs;
    }

    public void showPopupForRandom() {
        // Guarded by the static flag so only one dialog exists at a time. Setting the flag also
        // freezes render's actor rebuild, so the backdrop and dialog are not covered.
        if (!hasRandomPopupBeenDisplayed) {
            textureRandomModal = new Texture("modals/modal_upgrade.png");
            final MyDialog dialog = new MyDialog("", new Image(textureRandomModal));
            textureCancel = new Texture("bttn_modal_cancel.png");
            textureCancelHover = new Texture("bttn_modal_cancel_hover.png");
            dialog.setButton(textureCancel, textureCancelHover,
                    new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            // Cancel closes the dialog and clears the flag. On the next frame
                            // render re-adds the full-size menu background above imBgBoard, which
                            // hides the backdrop without removing it.
                            dialog.remove();
                            hasRandomPopupBeenDisplayed = false;
                            // The next popup loads its own textures.
                            textureRandomModal.dispose();
                            textureCancel.dispose();
                            textureCancelHover.dispose();
                            textureUpgrade.dispose();
                            textureUpgradeHover.dispose();
                        }
                    });

            textureUpgrade = new Texture("bttn_modal_upgrade_store.png");
            textureUpgradeHover = new Texture("bttn_modal_upgrade_store_hover.png");
            dialog.setButton(textureUpgrade, textureUpgradeHover,
                    new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            // Upgrade leaves for the store and disposes the whole screen, which
                            // frees the popup textures through dispose's null checks.
                            dialog.remove();
                            hasRandomPopupBeenDisplayed = false;
                            game.setScreen(new StoreScreen(game));
                            dispose();
                        }
                    });

            hasRandomPopupBeenDisplayed = true;
            // imBgBoard fills the world, as set in the constructor, and is added before the dialog
            // so it sits behind it.
            stage.addActor(imBgBoard);
            dialog.show(stage);
        }
    }

}
