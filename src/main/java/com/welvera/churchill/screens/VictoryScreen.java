/*
 * Builds a stage with a header, the deal's score and a CONTINUE label, with the score read from
 * GameStateManager when the screen is constructed. show then plays the looping win sound, has
 * GameStateManager finish the game and asks play services for a rating. CONTINUE stops the sound,
 * cuts input, fades the stage out, sets HomeScreen and disposes this screen.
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
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.views.MyLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Win screen: on show it plays the win sound, clears the finished game and offers the rating.
 * It shows the game's score; CONTINUE stops the win sound and fades out to HomeScreen.
 */
public class VictoryScreen implements Screen {

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureBgVictory;
    private Image imBgVictory;

    private MyLabel myLblVictoryHeader;
    private MyLabel myLblScore;
    private MyLabel myLblContinue;

    public VictoryScreen(final ChurchillSolitaireGame game) {
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        // Input goes to this stage from construction on, so CONTINUE works as soon as the screen
        // shows.
        Gdx.input.setInputProcessor(stage);

        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        textureBgVictory = new Texture("bg_settings.jpg");
        imBgVictory = new Image(textureBgVictory);
        imBgVictory.setSize(Constants.WIDTH, Constants.HEIGHT);

        // The game points plus the time bonus, the score kept as this deal's best.
        GameStateManager gameStateManager = GameStateManager.getInstance();
        // The score is read here, before show calls finishCompleteGame, so the label holds the won
        // game's values; with 80 points and a 150 bonus it reads SCORE 230.
        int score = gameStateManager.getPoints() + gameStateManager.getBonusPoints();

        myLblVictoryHeader = new MyLabel("VICTORY", Color.valueOf("#C8A483"), Constants.bmapGothamBold);
        myLblScore = new MyLabel("SCORE " + score, Color.WHITE, Constants.bmapAvenir72);
        myLblContinue = new MyLabel("CONTINUE", Color.WHITE, Constants.bmapGotham44);
        myLblContinue.setName("CONTINUE");

        myLblContinue.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The win sound loops until stopped.
                SoundPlayer.getInstance().stop();
                // Dropping input keeps a second tap from stopping the sound again or queueing
                // another fade.
                Gdx.input.setInputProcessor(null);

                stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new HomeScreen(game));
                        // Setting HomeScreen before dispose makes render's current-screen check
                        // skip the freed stage.
                        dispose();
                    }
                })));
            }
        });

        myLblVictoryHeader.setPosition(1280f - myLblVictoryHeader.getWidth() / 2, 960f);
        // y 720 is half the 1440 height, so the score sits mid-screen with the header 240 above
        // it.
        myLblScore.setPosition(1280f - myLblScore.getWidth() / 2, 720f);
        // Bottom right, as the menu button of GameOverScreen.
        myLblContinue.setPosition(2457.6f - myLblContinue.getWidth(), 120f);

        // The background goes first, so the labels are drawn over it.
        stage.addActor(imBgVictory);
        stage.addActor(myLblVictoryHeader);
        stage.addActor(myLblScore);
        stage.addActor(myLblContinue);
    }

    @Override
    public void show() {
        // These three steps run on each show, and the sound keeps playing until CONTINUE stops it.
        SoundPlayer.getInstance().playWinSound();
        // The won game is no longer saved, so the home screen offers no Resume.
        GameStateManager.getInstance().finishCompleteGame();
        ChurchillSolitaireGame.playServices.rateGame();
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
        // true re-centres the camera on the fitted 2560x1440 world.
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
        // Frees only what this screen created: the stage and its background texture.
        stage.dispose();
        textureBgVictory.dispose();
    }
}
