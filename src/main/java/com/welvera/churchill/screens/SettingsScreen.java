/*
 * Builds the settings screen as a scene2d stage of images and buttons: music and sound switches,
 * three card-back choices and a done button. The constructor loads textures and wires the
 * listeners. It then reads saved preferences to set the starting knob positions and card
 * opacities. Each touch writes the changed value back and flushes it at once. render repositions
 * every actor, re-adds it to the stage, acts and draws. The done button fades out, hands control
 * to HomeScreen and disposes this screen's stage and textures.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.views.MyButton;

public class SettingsScreen implements Screen {

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    private Texture textureBgSettings;
    private Image imBgSettings;

    private Texture textureSettingsLogo;
    private Image imSettingsLogo;

    private Texture textureMusicSfx;
    private Image imMusicSfx;

    private Texture textureOnOff;
    private Image imMusicOnOff, imSoundOnOff;

    private Texture textureToggle;
    private MyButton myBtnToggleMusic, myBtnToggleSound;

    private Texture textureDone, textureDoneHover;
    private MyButton myBtnDone;

    private Texture textureBlueCard;
    private MyButton myBtnBlueCard;

    private Texture textureChurchillCard;
    private MyButton myBtnChurchillCard;

    private Texture textureRedCard;
    private MyButton myBtnRedCard;


    /**
     * Static, so these values are shared by every instance of the screen. Each constructor reloads
     * them from preferences, and the toggle listeners flip them after writing the new value.
     */
    private static boolean isMusicOn, isSoundOn;
    private static String selectedCard;

    /**
     * Assigned only in getCSPreferences, which the constructor calls after adding the listeners.
     * That still comes before any touch, since listeners fire only on later input.
     */
    private Preferences prefs;

    /**
     * X of each switch knob, read by render every frame. Off is the slide's left edge; on is one
     * knob width further right.
     */
    private float toggleMusicX, toggleSoundX;

    public SettingsScreen(final ChurchillSolitaireGame game) {
        this.game = game;
        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        // Routes touches to this stage so the listeners below receive them.
        Gdx.input.setInputProcessor(stage);

        // The stage starts fully transparent, then fades in over the transition duration.
        stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(Constants.TRANSITION_DURATION)));

        textureBgSettings = new Texture("bg_settings.jpg");
        imBgSettings = new Image(textureBgSettings);

        textureSettingsLogo = new Texture("ic_logo_settings.png");
        imSettingsLogo = new Image(textureSettingsLogo);

        textureMusicSfx = new Texture("bg_settings_music_sound_effects.png");
        imMusicSfx = new Image(textureMusicSfx);

        textureOnOff = new Texture("toggle_slide.png");
        imMusicOnOff = new Image(textureOnOff);
        // Both slides share one texture, which dispose releases once.
        imSoundOnOff = new Image(textureOnOff);

        textureToggle = new Texture("toggle_button.png");

        myBtnToggleMusic = new MyButton(textureToggle, textureToggle, textureToggle, Constants.bmapGotham44);
        myBtnToggleSound = new MyButton(textureToggle, textureToggle, textureToggle, Constants.bmapGotham44);

        textureDone = new Texture("bttn_done_button.png");
        textureDoneHover = new Texture("bttn_done_button_hover.png");
        myBtnDone = new MyButton(textureDone, textureDoneHover, textureDone, Constants.bmapGotham44);

        textureBlueCard = new Texture("cards/cardback_atlas_back_01_xl.png");
        myBtnBlueCard = new MyButton(textureBlueCard, textureBlueCard, textureBlueCard, Constants.bmapGotham44);

        textureChurchillCard = new Texture("cards/cardback_atlas_back_02_xl.png");
        myBtnChurchillCard = new MyButton(textureChurchillCard, textureChurchillCard, textureChurchillCard, Constants.bmapGotham44);

        textureRedCard = new Texture("cards/cardback_atlas_back_03_xl.png");
        myBtnRedCard = new MyButton(textureRedCard, textureRedCard, textureRedCard, Constants.bmapGotham44);

        myBtnToggleMusic.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isMusicOn) {
                    prefs.putBoolean("music", false);
                    // Switching off puts the knob back at the slide's left edge. With a 600-wide
                    // panel this is 1280 - 300 + 30 + 600 - 200 = 1410. Texture.getWidth returns
                    // an int, so the halves and thirds are whole-number divisions.
                    toggleMusicX = 1280f - (textureMusicSfx.getWidth() / 2) + 30f
                            + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3);
                }
                else {
                    prefs.putBoolean("music", true);
                    // Switching on shifts the knob one button width right of where it stands,
                    // which is the off spot.
                    toggleMusicX += myBtnToggleMusic.getWidth();
                }
                prefs.flush();
                // Flipped after the write, so the stored value already holds the new state.
                isMusicOn = !isMusicOn;
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        myBtnToggleSound.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isSoundOn) {
                    prefs.putBoolean("sound", false);
                    // The sound knob also uses the music panel's width, because both slides sit in
                    // that panel's column.
                    toggleSoundX = 1280f - (textureMusicSfx.getWidth() / 2) + 30f
                            + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3);
                }
                else {
                    prefs.putBoolean("sound", true);
                    toggleSoundX += myBtnToggleSound.getWidth();
                }
                prefs.flush();
                isSoundOn = !isSoundOn;
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        myBtnDone.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The screen change and dispose run only after the fade-out ends, inside a later
                // stage.act call from render.
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        game.setScreen(new HomeScreen(game));

                        dispose();
                    }
                })));

                return super.touchDown(event, x, y, pointer, button);
            }
        });

        myBtnBlueCard.addListener(new InputListener() {
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // The chosen back is shown fully opaque and the other two are dimmed to 0.4. The
                // other card listeners and the start-up code use the same scheme.
                myBtnBlueCard.addAction(Actions.alpha(1));
                myBtnChurchillCard.addAction(Actions.alpha(0.4f));
                myBtnRedCard.addAction(Actions.alpha(0.4f));

                // Stored in lowercase; start-up compares it ignoring case.
                prefs.putString("selectedCard", "blue");
                prefs.flush();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        myBtnChurchillCard.addListener(new InputListener() {
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                myBtnBlueCard.addAction(Actions.alpha(0.4f));
                myBtnChurchillCard.addAction(Actions.alpha(1));
                myBtnRedCard.addAction(Actions.alpha(0.4f));

                prefs.putString("selectedCard", "churchill");
                prefs.flush();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        myBtnRedCard.addListener(new InputListener() {
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                myBtnBlueCard.addAction(Actions.alpha(0.4f));
                myBtnChurchillCard.addAction(Actions.alpha(0.4f));
                myBtnRedCard.addAction(Actions.alpha(1f));

                prefs.putString("selectedCard", "red");
                prefs.flush();
                return super.touchDown(event, x, y, pointer, button);
            }
        });


        // Must run before the code below, which reads the loaded flags and card name.
        getCSPreferences();

        // Music Toggle Button Up, Down
        if(isMusicOn) {
            toggleMusicX = 1280f - (textureMusicSfx.getWidth() / 2) + 30f
                    + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3) + myBtnToggleMusic.getWidth();
        } else {
            toggleMusicX = 1280f - (textureMusicSfx.getWidth() / 2) + 30f
                    + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3);
        }

        // Sound Toggle Button Up, Down
        if (isSoundOn) {
            toggleSoundX = 1280f - (textureMusicSfx.getWidth() / 2) + 30f
                    + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3) + myBtnToggleSound.getWidth();
        } else {
            toggleSoundX = 1280f - (textureMusicSfx.getWidth() / 2) + 30f
                    + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3);
        }

        // If the saved name matches none of the three, no alpha action is added to any card. The
        // blue default applies only when the key is absent.
        if (selectedCard.equalsIgnoreCase("blue")) {
            myBtnBlueCard.addAction(Actions.alpha(1));
            myBtnChurchillCard.addAction(Actions.alpha(0.4f));
            myBtnRedCard.addAction(Actions.alpha(0.4f));
        }
        else if (selectedCard.equalsIgnoreCase("churchill")) {
            myBtnBlueCard.addAction(Actions.alpha(0.4f));
            myBtnChurchillCard.addAction(Actions.alpha(1f));
            myBtnRedCard.addAction(Actions.alpha(0.4f));
        }
        else if (selectedCard.equalsIgnoreCase("red")) {
            myBtnBlueCard.addAction(Actions.alpha(0.4f));
            myBtnChurchillCard.addAction(Actions.alpha(0.4f));
            myBtnRedCard.addAction(Actions.alpha(1f));
        }

    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.batch.begin();

        // Positions are set every frame in the FitViewport's virtual units, so they do not depend
        // on the window size.
        imBgSettings.setPosition(0, 0);

        imSettingsLogo.setPosition(213.33333f, Constants.HEIGHT
                - textureSettingsLogo.getHeight() - 360f);

        imMusicSfx.setPosition(1280f - (textureMusicSfx.getWidth() / 2) + 30f,
                Constants.HEIGHT - textureMusicSfx.getHeight() - 360f + textureMusicSfx.getHeight() / 3);

        // The music slide sits near the panel's top, a third of the slide's height below it. The
        // sound slide below sits at the panel's middle less 10.
        imMusicOnOff.setPosition(1280f - (textureMusicSfx.getWidth() / 2) + 30f
                        + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3),
                Constants.HEIGHT - textureMusicSfx.getHeight() - 360f + textureMusicSfx.getHeight() - textureOnOff.getHeight() / 3);

        imSoundOnOff.setPosition(1280f - (textureMusicSfx.getWidth() / 2) + 30f
                        + textureMusicSfx.getWidth() - (textureMusicSfx.getWidth() / 3),
                Constants.HEIGHT - textureMusicSfx.getHeight() - 360f + textureMusicSfx.getHeight() / 2 - 10f);

        // Each knob shares its slide's y, so only x changes when it is toggled.
        myBtnToggleMusic.setPosition(toggleMusicX, Constants.HEIGHT - textureMusicSfx.getHeight()
                - 360f + textureMusicSfx.getHeight() - textureOnOff.getHeight() / 3);

        myBtnToggleSound.setPosition(toggleSoundX, Constants.HEIGHT - textureMusicSfx.getHeight()
                - 360f + textureMusicSfx.getHeight() / 2 - 10f);

        // The done button's right edge is fixed at 2346.6665. Its bottom sits a quarter of its own
        // height below the logo's bottom.
        myBtnDone.setPosition(2346.6665f - myBtnDone.getWidth(), Constants.HEIGHT
                - textureSettingsLogo.getHeight() - 360f - myBtnDone.getHeight() / 4f);

        // With card width w = 200 the cards sit at x = 910, 1210 and 1510, a row around the centre
        // with 30-unit offsets.
        myBtnBlueCard.setPosition(1280f - (myBtnBlueCard.getWidth() * 2f - 30f), 720f - myBtnBlueCard.getHeight());

        myBtnChurchillCard.setPosition(1280f - myBtnChurchillCard.getWidth() / 2f + 30f, 720f - myBtnChurchillCard.getHeight());

        myBtnRedCard.setPosition(myBtnRedCard.getWidth() + 1280f + 30f, 720f - myBtnRedCard.getHeight());


        // In scene2d, addActor first removes an actor from its current parent and then appends it.
        // So each frame leaves one copy per actor, and this call order sets the draw order:
        // background at the back, card buttons in front.
        stage.addActor(imBgSettings);
        stage.addActor(imSettingsLogo);
        stage.addActor(imMusicSfx);

        stage.addActor(imMusicOnOff);
        stage.addActor(imSoundOnOff);

        stage.addActor(myBtnToggleMusic);
        stage.addActor(myBtnToggleSound);
        stage.addActor(myBtnDone);

        stage.addActor(myBtnBlueCard);
        stage.addActor(myBtnChurchillCard);
        stage.addActor(myBtnRedCard);

        game.batch.end();
        // act advances the fades and may run the done button's runnable, which switches screens
        // and disposes this one.
        stage.act();
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so the virtual area stays centred with letterbox
        // bars.
        gamePort.update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Runs from the done runnable after the screen switch. The stage goes first, then each
        // texture once, including the shared slide texture.
        stage.dispose();
        textureBgSettings.dispose();
        textureSettingsLogo.dispose();
        textureMusicSfx.dispose();
        textureOnOff.dispose();
        textureToggle.dispose();
        textureBlueCard.dispose();
        textureChurchillCard.dispose();
        textureRedCard.dispose();
        textureDone.dispose();
        textureDoneHover.dispose();
    }

    private void getCSPreferences() {
        // Reads the named store, falling back to music on, sound on and the blue back when a key
        // is absent.
        prefs = Gdx.app.getPreferences("CS Preferences");
        isMusicOn = prefs.getBoolean("music", true);
        isSoundOn = prefs.getBoolean("sound", true);
        selectedCard = prefs.getString("selectedCard", "blue");
    }
}
