/*
 * Plays an intro video over a black background, then hands control to HomeScreen. The constructor
 * builds two window-sized fit viewports, one for the video player and one for a stage holding a
 * SKIP button, and starts playback at once. The videoLoaded flag is shared by the size listener,
 * the button and render, and it gates when render asks the player to draw. Once the player reports
 * it has nothing more to render, render switches screens and disposes everything this screen
 * created.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.video.VideoPlayer;
import com.badlogic.gdx.video.VideoPlayerCreator;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.utils.Logger;

import java.io.FileNotFoundException;

public class IntroVideoScreen implements Screen {
    ChurchillSolitaireGame game = null;
    private Viewport videoPort, gamePort;
    private VideoPlayer videoPlayer;
    private Stage stage;
    private boolean videoLoaded = false;
    @Override
    public void show() {

    }

    Skin skinButton;
    BitmapFont bmCustomFont;
    TextButton.TextButtonStyle textButtonStyle;
    TextButton btnSkip;
    public IntroVideoScreen(ChurchillSolitaireGame game) {
        this.game = game;
        // Both viewports start with a world size equal to the window in pixels. The size listener
        // later replaces the video viewport's world size, while the stage keeps pixel units so the
        // button can be placed from Gdx.graphics sizes.
        videoPort = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        gamePort = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage = new Stage(gamePort);
        Gdx.input.setInputProcessor(stage);

        createVideoPlayer();
        // Create a button to skip the video
        Pixmap pixmap = new Pixmap(300, 100, Pixmap.Format.RGBA8888);
        // Half-alpha white is the base image; tinting it with DARK_GRAY below gives both button
        // states a translucent dark gray background.
        pixmap.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 0.5f);
        pixmap.fill();

        skinButton = new Skin();
        skinButton.add("white", new Texture(pixmap));
        // The texture holds its own uploaded copy of the pixels, so the pixmap can be freed
        // straight after.
        pixmap.dispose();
        bmCustomFont = new BitmapFont(Gdx.files.internal("fonts/Gotham_Bold.fnt"));
        skinButton.add("default", bmCustomFont);
        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = skinButton.getFont("default");
        // Skin keys resources by type and name, so the font and this style can both be called
        // default without replacing each other.
        skinButton.add("default", textButtonStyle);
        textButtonStyle.up = skinButton.newDrawable("white", Color.DARK_GRAY);
        textButtonStyle.down = skinButton.newDrawable("white", Color.DARK_GRAY);
        textButtonStyle.fontColor = Color.WHITE;
        btnSkip = new TextButton("SKIP", textButtonStyle);
        // The right edge sits 40 units in from the stage's right edge: a 1920-wide window and a
        // 200-wide button give x = 1680, at y = 100.
        btnSkip.setPosition(Gdx.graphics.getWidth()-btnSkip.getWidth()-40, 100);
        btnSkip.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Skip only stops playback and empties the stage; the move to HomeScreen happens
                // in render() once the player's render() returns false, even before the size is known.
                videoPlayer.stop();
                videoLoaded = true;
                stage.clear();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }
        });
        stage.addActor(btnSkip);

    }

    @Override
    public void render(float delta) {
        // Set the background color
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // The player is only rendered after the size listener fires or SKIP is pressed, so a false
        // result before playback starts cannot trigger the screen switch. The unbraced nested if
        // leaves act/draw running every frame until the switch.
        if (videoLoaded)
        if ( !videoPlayer.render()) {
            // Disposing right after setScreen and then returning keeps act and draw from touching
            // the disposed stage in this frame.
            game.setScreen(new HomeScreen(game));
            dispose();
            return;
        }
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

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

    private void createVideoPlayer() {
        videoPlayer = VideoPlayerCreator.createVideoPlayer(videoPort); // Use the videoport here
        videoPlayer.setOnVideoSizeListener(new VideoPlayer.VideoSizeListener() {
            @Override
            public void onVideoSize(float width, float height) {
                videoLoaded = true;
                // Refitting the video's own size to the window letterboxes it: a 1280x720 video in
                // a 1920x1200 window scales by min(1.5, 1.67) = 1.5 to 1920x1080, leaving 60-pixel
                // bars above and below.
                videoPort.setWorldSize(width, height); // Set world size for videoport
                videoPort.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        });

        try {
            FileHandle fh = Gdx.files.internal("churchill_intro.mp4");
            Logger.log("TEST", "File exists? " + fh.exists());
            Logger.log("TEST", "Loading file : " + fh.file().getAbsolutePath());

            // If play throws, the error is only logged and the screen stays up with its button;
            // only setting videoLoaded lets render reach the switch.
            videoPlayer.play(fh);
        } catch (FileNotFoundException e) {
            Logger.log("TEST", "Err: " + e);
        }
    }

    @Override
    public void dispose() {
        videoPlayer.dispose();
        stage.dispose();
        skinButton.dispose();
        bmCustomFont.dispose();

    }
}
