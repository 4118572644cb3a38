/*
 * Plays the intro video at window size and switches to PlayBoardScreen when it ends. The
 * constructor calls createVideoPlayer, which starts playback and registers a size listener that
 * sets videoLoaded. Only after that does render hand frames to the player, and a false return from
 * the player triggers the switch. Music and the opening sound play in show only when
 * HomeScreen.isMusicOn is set.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.video.VideoPlayer;
import com.badlogic.gdx.video.VideoPlayerCreator;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.mediaplayer.GameMusicPlayer;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.utils.Logger;

import java.io.FileNotFoundException;

public class StartGameVideoScreen implements Screen {

    ChurchillSolitaireGame game = null;
    private VideoPlayer videoPlayer;
    private Viewport gamePort;
    private Viewport videoPort;
    private Stage stage;
    /**
     * Set by the size listener once the player knows the video's dimensions; until then render
     * only clears the screen and draws the stage.
     */
    private boolean videoLoaded = false;

    public StartGameVideoScreen(ChurchillSolitaireGame game) {

        this.game = game;

        videoPort = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        gamePort = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        stage = new Stage(gamePort);
        Gdx.input.setInputProcessor(stage);

        SoundPlayer.getInstance().setPlayer();

        createVideoPlayer();
    }

    @Override
    public void show() {
        if (HomeScreen.isMusicOn) {
            GameMusicPlayer.getInstance().play();
            SoundPlayer.getInstance().playWeShallNeverSurrenderSound();
        }
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (videoLoaded) {
            // The player's render returns false once playback is over. Returning right after
            // dispose keeps the disposed stage from being acted on or drawn.
            if (!videoPlayer.render()) {
                game.setScreen(new PlayBoardScreen(game));
                dispose();
                return;
            }
        }

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
        GameMusicPlayer.getInstance().pause();
    }

    @Override
    public void resume() {
        if (HomeScreen.isMusicOn) GameMusicPlayer.getInstance().play();
    }

    @Override
    public void hide() {

    }

    private void createVideoPlayer() {

        //Create a player with the videoPort viewport
        videoPlayer = VideoPlayerCreator.createVideoPlayer(videoPort);

        //Set listener for getting the size of the video
        videoPlayer.setOnVideoSizeListener(new VideoPlayer.VideoSizeListener() {

            @Override
            public void onVideoSize(float width, float height) {

                videoLoaded = true;

                //Update world size
                videoPort.setWorldSize(width, height);
                // Setting the world to the video's own size and then updating to the window scales
                // the video to fit while keeping its aspect ratio.
                videoPort.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        });

        //Start playing the video
        try {
            FileHandle fh = Gdx.files.internal("intro.mp4");
            Logger.log("TEST", "Loading file : " + fh.file().getAbsolutePath());
            videoPlayer.play(fh);

        } catch (FileNotFoundException e) {

            // If intro.mp4 is missing, the error is only logged. The size listener then never
            // fires, videoLoaded stays false and render never switches screens.
            Logger.log("TEST", "Err: " + e);
        }
    }

    @Override
    public void dispose() {
        videoPlayer.dispose();
        stage.dispose();
    }
}
