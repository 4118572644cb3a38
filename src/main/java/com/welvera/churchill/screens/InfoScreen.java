/*
 * Builds a menu stage of a header and four centred labels, fades it in, and on a tap of any label
 * fades it out and swaps in the matching screen. All four taps go through goTo, which cuts input,
 * runs the fade, then the screen switch, and then disposes this screen's stage and texture. render
 * draws only while this screen is still the game's current screen, and show, pause and resume
 * drive the shared menu music.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.views.MyLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Info menu opened from the home screen: a column of labels that open StoryScreen, RulesScreen
 * and CreditsScreen, and BACK, which returns to HomeScreen. Each label is named by its text.
 */
public class InfoScreen implements Screen {

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureBgInfo;
    private Image imBgInfo;

    private MyLabel myLblInfoHeader;
    private MyLabel myLblStory;
    private MyLabel myLblRules;
    private MyLabel myLblCredits;
    private MyLabel myLblBack;

    public InfoScreen(final ChurchillSolitaireGame game) {
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        // Input comes to this stage from construction on, so the menu answers taps as soon as the
        // game shows it.
        Gdx.input.setInputProcessor(stage);

        // alpha(0f) hides the stage at once, so the first frame starts dark instead of flashing
        // fully opaque before fadeIn raises it.
        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        textureBgInfo = new Texture("bg_settings.jpg");
        imBgInfo = new Image(textureBgInfo);
        imBgInfo.setSize(Constants.WIDTH, Constants.HEIGHT);

        myLblInfoHeader = new MyLabel("INFO", Color.valueOf("#C8A483"), Constants.bmapGothamBold);
        // Rows 0 to 3 put STORY, RULES, CREDITS and BACK at y 900, 700, 500 and 300.
        myLblStory = addEntry("STORY", 0);
        myLblRules = addEntry("RULES", 1);
        myLblCredits = addEntry("CREDITS", 2);
        myLblBack = addEntry("BACK", 3);

        // Each listener builds its target screen only when tapped, so no screen is made up front.
        myLblStory.addListener(goTo(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new StoryScreen(game));
            }
        }));
        myLblRules.addListener(goTo(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new RulesScreen(game));
            }
        }));
        myLblCredits.addListener(goTo(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new CreditsScreen(game));
            }
        }));
        myLblBack.addListener(goTo(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new HomeScreen(game));
            }
        }));

        // x = 1280 minus half the width centres the header on the 2560-wide world, and y 1140 puts
        // it above STORY.
        myLblInfoHeader.setPosition(1280f - myLblInfoHeader.getWidth() / 2, 1140f);

        // The background is added first so it is drawn under the labels.
        stage.addActor(imBgInfo);
        stage.addActor(myLblInfoHeader);
        stage.addActor(myLblStory);
        stage.addActor(myLblRules);
        stage.addActor(myLblCredits);
        stage.addActor(myLblBack);
    }

    /**
     * A centred entry, the row-th under the header, 200 apart from 900 down.
     */
    private MyLabel addEntry(String text, int row) {
        MyLabel label = new MyLabel(text, Color.WHITE, Constants.bmapGothamBold);
        label.setName(text);
        // BACK, for example, has row 3 and lands at y = 900 - 3 × 200 = 300.
        label.setPosition(1280f - label.getWidth() / 2, 900f - row * 200f);
        return label;
    }

    /**
     * Input is dropped during the 0.5 s fade so a second tap cannot queue another switch. The
     * screen is disposed after the new one is set.
     */
    private ClickListener goTo(final Runnable setNextScreen) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);
                stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
                    @Override
                    public void run() {
                        setNextScreen.run();
                        // dispose runs inside this stage's own act call, which is why render
                        // checks the current screen before drawing.
                        dispose();
                    }
                })));
            }
        };
    }

    @Override
    public void show() {
        // The menu music starts each time this screen is shown, and pause and resume follow the
        // app's own pause and resume.
        MenuMusicPlayer.getInstance().play();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        // The stage is disposed once the fade-out has set the next screen.
        if (game.getScreen() == this) {
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // true re-centres the camera on the world, so the fitted 2560x1440 layout stays centred,
        // with bars, on any window shape.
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
        // The fonts come from Constants and are not freed here.
        stage.dispose();
        textureBgInfo.dispose();
    }
}
