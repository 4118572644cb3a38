/*
 * Builds a stage of the background and a centred logo, then fades it in. render counts the shown
 * time and starts, once, the fade-out that sets IntroVideoScreen and disposes this screen. No
 * actor listens for taps, so only time moves the splash on.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * First screen of the game: the logo on the settings background. It fades in, stays for
 * SHOW_SECONDS of render time, then fades out and opens IntroVideoScreen.
 */
public class SplashScreen implements Screen {

    /**
     * Seconds of summed render deltas before the fade-out begins.
     */
    private static final float SHOW_SECONDS = 2f;

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureBgSplash;
    private Image imBgSplash;

    private Texture textureLogo;
    private Image imLogo;

    private float shownSeconds = 0;
    /**
     * Keeps the fade-out and screen switch from being queued again on the frames after
     * SHOW_SECONDS.
     */
    private boolean leaving = false;

    public SplashScreen(final ChurchillSolitaireGame game) {
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        Gdx.input.setInputProcessor(stage);

        // alpha(0f) starts the stage invisible, so fadeIn does not begin from a full-opacity
        // frame.
        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        textureBgSplash = new Texture("bg_settings.jpg");
        imBgSplash = new Image(textureBgSplash);
        imBgSplash.setSize(Constants.WIDTH, Constants.HEIGHT);

        textureLogo = new Texture("ic_logo_home.png");
        imLogo = new Image(textureLogo);
        // The logo is centred in the 2560x1440 world at its natural size.
        imLogo.setPosition(1280f - imLogo.getWidth() / 2, 720f - imLogo.getHeight() / 2);

        // The background goes on first so the logo is drawn over it.
        stage.addActor(imBgSplash);
        stage.addActor(imLogo);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The time shown is counted from the frames, so the fade-in is part of it. The fade-out
        // starts only once, and the next screen is set when it has finished.
        shownSeconds += delta;
        // For example, with frames of 0.5 s, shownSeconds goes 0.5, 1.0, 1.5 and 2.0, and the
        // fourth frame starts the fade.
        if (!leaving && shownSeconds >= SHOW_SECONDS) {
            leaving = true;
            stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
                @Override
                public void run() {
                    game.setScreen(new IntroVideoScreen(game));
                    // The new screen is set before dispose, so render's current-screen check skips
                    // drawing the freed stage.
                    dispose();
                }
            })));
        }

        // act runs the fade actions, and the final run action switches the screen from inside this
        // call.
        stage.act(delta);
        // The stage is disposed once the fade-out has set the next screen.
        if (game.getScreen() == this) {
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // true re-centres the camera so the logo stays in the middle of the fitted view.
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
        // Both textures were created by this screen and are freed with its stage.
        stage.dispose();
        textureBgSplash.dispose();
        textureLogo.dispose();
    }
}
