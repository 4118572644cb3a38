/*
 * Shows one full-screen image picked by the user's rank and counts frame time in render. It leaves
 * either when SHOW_SECONDS have passed or when the image is tapped. Both paths call leave, whose
 * flag lets only the first call start the fade-out that sets StartGameVideoScreen and disposes
 * this screen.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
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
import com.welvera.churchill.models.User;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Shown when a trial or deal is picked: the saga image of the player's rank over the whole
 * screen. After SHOW_SECONDS of render time, or on a tap of the image (named "saga"), it fades
 * out and opens StartGameVideoScreen.
 */
public class SagaScreen implements Screen {

    /**
     * Seconds of summed render deltas before the screen leaves on its own.
     */
    private static final float SHOW_SECONDS = 3f;

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureSaga;
    private Image imSaga;

    private float shownSeconds = 0;
    /**
     * Set by the first call to leave and never cleared, since the screen is disposed after it.
     */
    private boolean leaving = false;

    public SagaScreen(final ChurchillSolitaireGame game) {
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        Gdx.input.setInputProcessor(stage);

        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        // Each rank has its own saga image.
        textureSaga = new Texture(User.getInstance().getRank().getImgPath());
        imSaga = new Image(textureSaga);
        // Named so the image can be looked up on the stage by name.
        imSaga.setName("saga");
        imSaga.setSize(Constants.WIDTH, Constants.HEIGHT);

        imSaga.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                leave();
            }
        });

        stage.addActor(imSaga);
    }

    /**
     * Runs once, from the timer or a tap. Input is dropped during the 0.5 s fade, and the screen
     * is disposed after the video screen is set.
     */
    private void leave() {
        // The timer calls leave on every frame after three seconds, and a tap may come first, so
        // later calls must return here.
        if (leaving) {
            return;
        }
        leaving = true;
        Gdx.input.setInputProcessor(null);
        stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new StartGameVideoScreen(game));
                dispose();
            }
        })));
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // At 60 frames a second, deltas of about 0.0167 reach 3 after roughly 180 frames; after a
        // tap at 1 s, the later timer calls do nothing.
        shownSeconds += delta;
        if (shownSeconds >= SHOW_SECONDS) {
            leave();
        }

        // Acting after the timer check lets a fade started on this frame advance on the same
        // frame.
        stage.act(delta);
        // The stage is disposed once the fade-out has set the next screen.
        if (game.getScreen() == this) {
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // true keeps the camera centred on the 2560x1440 world when the window size changes.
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
        // Frees the stage and the rank image loaded for this screen.
        stage.dispose();
        textureSaga.dispose();
    }
}
