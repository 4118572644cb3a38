/*
 * Shows the lose screen: background, game-over text, quote and signature images stacked down the
 * centre and a back-to-menu button at lower right. The constructor builds the stage, readies the
 * shared sound player, loads every texture and wires the button; show() then plays the lose
 * sounds. Each render places the actors, re-adds them in drawing order, then acts and draws the
 * stage. Pressing the button blocks further input, fades out, opens HomeScreen and disposes this
 * screen, which also stops the sound player.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.views.MyButton;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class GameOverScreen implements Screen {

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureBgLose;
    private Image imBgLose;

    private Texture textureGameOver;
    private Image imGameOver;

    private Texture textureLoseQuote;
    private Image imLoseQuote;

    private Texture textureSignature;
    private Image imSignature;

    private Texture textureMenu;
    private MyButton myBtnMenu;

    public GameOverScreen(final ChurchillSolitaireGame game){
        this.game = game;
        this.gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        this.stage = new Stage(gamePort);

        Gdx.input.setInputProcessor(stage);
        // Called here in the constructor, before show() asks the same player for the two lose
        // sounds.
        SoundPlayer.getInstance().setPlayer();

        // The stage starts fully transparent and fades in over TRANSITION_DURATION.
        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        textureBgLose = new Texture("bg_settings.jpg");
        imBgLose = new Image(textureBgLose);

        textureGameOver = new Texture("ic_gameover_gameover_text.png");
        imGameOver = new Image(textureGameOver);

        textureLoseQuote = new Texture("ic_gameover_quote.png");
        imLoseQuote = new Image(textureLoseQuote);

        textureSignature = new Texture("ic_gameover_signature.png");
        imSignature = new Image(textureSignature);

        textureMenu = new Texture("bttn_back_to_menu_button.png");
        // The same texture is passed for all three image arguments, so the button shows one
        // picture.
        myBtnMenu = new MyButton(textureMenu, textureMenu, textureMenu, Constants.bmapGotham44);

        myBtnMenu.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                // Claiming the touch here is what lets touchUp fire for this button.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                super.touchUp(event, x, y, pointer, button);

                // Clearing the input processor stops further taps during the fade from queuing a
                // second fade and screen change.
                Gdx.input.setInputProcessor(null);

                // setScreen runs before dispose once the fade-out finishes, so HomeScreen is
                // current before this stage and its textures are released.
                stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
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
        // Sounds start when the screen becomes current, not when it is built.
        SoundPlayer.getInstance().playLoseSound();
        SoundPlayer.getInstance().playNeverGiveInSound();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // ImageBg
        game.batch.begin();

        imBgLose.setPosition(0, 0);

        // Position
        imGameOver.setPosition(1280f - textureGameOver.getWidth()/2, 960);
        imLoseQuote.setPosition(1280f - textureLoseQuote.getWidth()/2, 720);
        imSignature.setPosition(1280f - textureSignature.getWidth()/2, 140);

        // Subtracting the preferred width puts the button's right edge at x = 2457.6, 120 above
        // the bottom.
        myBtnMenu.setPosition(2457.6f - myBtnMenu.getPrefWidth(), 120);

        game.batch.end();

        // UI
        stage.addActor(imBgLose);
        stage.addActor(imGameOver);
        stage.addActor(imLoseQuote);
        stage.addActor(imSignature);
        stage.addActor(myBtnMenu);

        // The fade-in and fade-out actions advance by this frame's delta; the exit action's screen
        // change happens inside this call.
        stage.act(delta);
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    // Resizes the game for different screen sizes.
    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the fixed world size after each window change.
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
        stage.dispose();

        // Stopping the shared player here ends the lose sounds when the screen is left.
        SoundPlayer.getInstance().stop();

        textureGameOver.dispose();
        textureLoseQuote.dispose();
        textureSignature.dispose();
        textureBgLose.dispose();
        textureMenu.dispose();

    }
}
