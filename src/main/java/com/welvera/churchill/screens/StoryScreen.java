/*
 * Shows eight story image tiles stacked in one column inside a vertically scrolling pane, over a
 * background, with a Done button. The constructor loads every texture and builds the table and
 * pane. render sizes and positions them and re-adds them to the stage each frame. Touching Done
 * fades the stage out; when the fade ends, it switches to InfoScreen and disposes this screen,
 * which is why render checks that it is still current before drawing.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.views.MyButton;

public class StoryScreen implements Screen {

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    private Texture texturebg;
    private Image imBg;

    private Texture textureStory1;
    private Texture textureStory2;
    private Texture textureStory3;
    private Texture textureStory4;
    private Texture textureStory5;
    private Texture textureStory6;
    private Texture textureStory7;
    private Texture textureStory8;
    private Image imStory1;
    private Image imStory2;
    private Image imStory3;
    private Image imStory4;
    private Image imStory5;
    private Image imStory6;
    private Image imStory7;
    private Image imStory8;

    private Texture textureDone;
    private Texture textureDoneHover;
    private MyButton myBtnDone;

    private Table tableStory;
    private ScrollPane scrollPane;

    public StoryScreen(final ChurchillSolitaireGame game) {

        this.game = game;
        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        Gdx.input.setInputProcessor(stage);

        // The stage starts fully transparent and fades in over TRANSITION_DURATION.
        stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(Constants.TRANSITION_DURATION)));

        texturebg = new Texture("bg_settings.jpg");
        imBg = new Image(texturebg);

        textureStory1 = new Texture("bg_churchill_story_webview2_2310_tile1.jpg");
        textureStory2 = new Texture("bg_churchill_story_webview2_2310_tile2.jpg");
        textureStory3 = new Texture("bg_churchill_story_webview2_2310_tile3.jpg");
        textureStory4 = new Texture("bg_churchill_story_webview2_2310_tile4.jpg");
        textureStory5 = new Texture("bg_churchill_story_webview2_2310_tile5.jpg");
        textureStory6 = new Texture("bg_churchill_story_webview2_2310_tile6.jpg");
        textureStory7 = new Texture("bg_churchill_story_webview2_2310_tile7.jpg");
        textureStory8 = new Texture("bg_churchill_story_webview2_2310_tile8.jpg");

        imStory1 = new Image(textureStory1);
        imStory2 = new Image(textureStory2);
        imStory3 = new Image(textureStory3);
        imStory4 = new Image(textureStory4);
        imStory5 = new Image(textureStory5);
        imStory6 = new Image(textureStory6);
        imStory7 = new Image(textureStory7);
        imStory8 = new Image(textureStory8);


        textureDone = new Texture("bttn_done-button.png");
        textureDoneHover = new Texture("bttn_done_button_hover.png");
        myBtnDone = new MyButton(textureDone, textureDoneHover,
                textureDone, Constants.bmapGotham44);

        myBtnDone.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The screen change waits in a Runnable at the end of the sequence, so it runs
                // from stage.act only after the FADEOUT_DURATION fade-out completes.
                stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        game.setScreen(new InfoScreen(game));
                        dispose();
                    }
                })));
                // InputListener's default touchDown returns false, so this listener gets no
                // touchUp; everything happens on touch down.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // row() closes each row, so the table holds one tile per row and the eight images stack
        // top to bottom in the order they are added.
        tableStory = new Table();
        tableStory.add(imStory1);
        tableStory.row();
        tableStory.add(imStory2);
        tableStory.row();
        tableStory.add(imStory3);
        tableStory.row();
        tableStory.add(imStory4);
        tableStory.row();
        tableStory.add(imStory5);
        tableStory.row();
        tableStory.add(imStory6);
        tableStory.row();
        tableStory.add(imStory7);
        tableStory.row();
        tableStory.add(imStory8);
        scrollPane = new ScrollPane(tableStory);
        // Horizontal scrolling is off and vertical scrolling is on, so the pane only moves up and
        // down through the tiles.
        scrollPane.setScrollingDisabled(true, false);

    }

    @Override
    public void show() {
        MenuMusicPlayer.getInstance().play();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.batch.begin();

        // Done is placed from its own size, 135 from the right edge and 50 from the top.
        myBtnDone.setPosition(Constants.WIDTH - myBtnDone.getWidth() - 135f, Constants.HEIGHT -
                myBtnDone.getHeight() - 50);

        imBg.setPosition(0, 0);

        // The pane is as wide as the first tile and 1090 tall, centred horizontally with its
        // bottom edge at y 125; content taller than that scrolls.
        scrollPane.setSize(imStory1.getWidth(), 1090);
        scrollPane.setPosition(Constants.WIDTH / 2 - scrollPane.getWidth() / 2, 125);

        // addActor detaches an actor from its current parent first, so these per-frame calls keep
        // a single copy of each and draw the background, then the pane, then the button.
        stage.addActor(imBg);
        stage.addActor(scrollPane);
        stage.addActor(myBtnDone);

        game.batch.end();
        // With no argument, act uses the frame's delta time capped at 1/30 second. The fade-out's
        // final Runnable runs inside this call, and that is what can set the next screen.
        stage.act();
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, true);
    }

    @Override
    public void pause() {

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

        // Releases the stage and all eleven textures this screen loaded, including the background
        // and both button textures.
        stage.dispose();
        textureStory1.dispose();
        textureStory2.dispose();
        textureStory3.dispose();
        textureStory4.dispose();
        textureStory5.dispose();
        textureStory6.dispose();
        textureStory7.dispose();
        textureStory8.dispose();
        textureDone.dispose();
        textureDoneHover.dispose();
        texturebg.dispose();
    }
}
