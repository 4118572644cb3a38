/*
 * Shows the end-of-deal score card: deal label, deal points, play time, rank badge, rank name and
 * career points, with SHARE and NEXT labels that act as buttons. The constructor builds every
 * actor and fills the deal and time labels from the "CS Preferences" store. render then positions
 * the actors and re-adds them to the stage on every frame. SHARE reads the drawn score modal back
 * from the framebuffer, saves it as a PNG and hands its path and a text message to the game's
 * share interface. NEXT submits scores on touch down, then on touch up switches to GameOverScreen
 * and disposes this screen.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.User;
import com.welvera.churchill.views.MyLabel;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShareScreen implements Screen {

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;
    private Texture textureBgShare;
    private Image imBgShare;
    private Texture textureShareLogo;
    private Image imShareLogo;
    private MyLabel myLblDealNo;
    private MyLabel myLblPoints;
    private MyLabel myLblTime;
    private Texture textureRankIcon;
    private Image imRankIcon;
    private MyLabel myLblRank;
    private MyLabel myLblTotalPoints;
    private MyLabel myLblShare;
    private MyLabel myLblNext;
    /**
     * Holds the last share message built by getShareableContent; it stays empty until SHARE is
     * first released.
     */
    public static String MESSAGE_SHARE = "";

    public ShareScreen(final ChurchillSolitaireGame game) {

        this.game = game;
        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        // The stage takes input from construction on. Both button listeners later set the
        // processor to null, and resume() is the only place that installs the stage again.
        Gdx.input.setInputProcessor(stage);

        // Starting the whole stage at alpha 0 and fading it in gives a fade of TRANSITION_DURATION
        // seconds.
        stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(Constants.TRANSITION_DURATION)));

        textureBgShare = new Texture("bg_settings.jpg");
        imBgShare = new Image(textureBgShare);

        textureShareLogo = new Texture("modal_score.png");
        imShareLogo = new Image(textureShareLogo);

        // The text here is a placeholder that getCurrentDealNumber replaces, so that call has to
        // stay after this label is created.
        myLblDealNo = new MyLabel("DEAL# 001", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblDealNo.setFontScale(1.2f);

        getCurrentDealNumber();

        myLblPoints = new MyLabel(GameStateManager.getInstance().getPoints() + "PTS", Color.valueOf("#E0DBD5"),
                Constants.bmapGothamBold);

        // Placeholder text that the getGameSeconds call below overwrites; the call needs this
        // label to exist first.
        myLblTime = new MyLabel("00:06:55", Color.valueOf("#E0DBD5"),
                Constants.bmapGothamBold);

        getGameSeconds();

        textureRankIcon = new Texture(User.getInstance().getRank().getImgBadgePath());
        imRankIcon = new Image(textureRankIcon);

        myLblRank = new MyLabel(User.getInstance().getRank().getName().toUpperCase(), Color.valueOf("#E0DBD5"),
                Constants.bmapGotham44);

        myLblTotalPoints = new MyLabel(User.getInstance().getCareerScore() + "PTS", Color.valueOf("#E0DBD5"),
                Constants.bmapGotham44);

        myLblShare = new MyLabel("SHARE", Color.valueOf("#E0DBD5"), Constants.bmapGothamBold);
        // Sizing the label to its preferred size gives it a hit area that covers its text, so
        // touches on the word reach the listener.
        myLblShare.setWidth(myLblShare.getPrefWidth());
        myLblShare.setHeight(myLblShare.getPrefHeight());

        myLblNext = new MyLabel("NEXT", Color.valueOf("#E0DBD5"), Constants.bmapGothamBold);
        myLblNext.setWidth(myLblNext.getPrefWidth());
        myLblNext.setHeight(myLblNext.getPrefHeight());

        myLblShare.addListener(new InputListener() {

            // Returning true is what makes scene2d deliver the matching touchUp to this listener.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Clearing the processor stops further touches on this screen while the capture
                // and share run.
                Gdx.input.setInputProcessor(null);
                getShareableContent();
            }
        });

        myLblNext.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Scores are sent only when the isSignedIn flag is set. The deal score uses the
                // game number as its board id, and only for deals 1 to 198 (trials have no board).
                // The career score always goes to board 0.
                Preferences prefs = Gdx.app.getPreferences("CS Preferences");
                int gameNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);

                if (prefs.getBoolean("isSignedIn", false)) {

                    if (gameNumber > 0 && gameNumber <= 198)
                        //Submit current level points
                        ChurchillSolitaireGame.playServices.submitScore(GameStateManager.getInstance().getPoints(), gameNumber);

                    //Submit total score
                    ChurchillSolitaireGame.playServices.submitScore(User.getInstance().getCareerScore(), 0);
                }
                // Returning true lets touchUp fire; without it the screen would never advance.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                Gdx.input.setInputProcessor(null);
                // The new screen is set before dispose, so this screen's stage and textures are
                // released only after it is no longer current.
                game.setScreen(new GameOverScreen(game));
                dispose();
            }
        });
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

        // Layout runs every frame. The time sits at the vertical centre, the points just above it,
        // and the deal label 30 above the points. The rank badge sits 30 below the centre, with
        // the rank name and career points stacked under it, each centred on its own width.
        imBgShare.setPosition(0, 0);
        //For game over result
        imShareLogo.setPosition(Constants.WIDTH / 2 - textureShareLogo.getWidth() / 2, 125f);

        imRankIcon.setPosition(Constants.WIDTH / 2 - imRankIcon.getPrefWidth() / 2,
                Constants.HEIGHT / 2 - imRankIcon.getHeight() - 30);

        myLblTime.setPosition(Constants.WIDTH / 2 - myLblTime.getPrefWidth() / 2, Constants.HEIGHT / 2);

        myLblPoints.setPosition(Constants.WIDTH / 2 - myLblPoints.getPrefWidth() / 2,
                myLblTime.getY() + myLblTime.getPrefHeight());

        myLblDealNo.setPosition(Constants.WIDTH / 2 - myLblDealNo.getPrefWidth() / 2,
                myLblPoints.getY() + myLblPoints.getPrefHeight() + 30);

        myLblRank.setPosition(Constants.WIDTH / 2 - myLblRank.getWidth() / 2,
                imRankIcon.getY() - myLblRank.getPrefHeight() - 30);

        myLblTotalPoints.setPosition(Constants.WIDTH / 2 - myLblTotalPoints.getWidth() / 2,
                myLblRank.getY() - myLblTotalPoints.getPrefHeight());

        myLblShare.setPosition(102.4f, 102.4f);

        // NEXT is right-aligned, so its right edge stays at x 2457.6 whatever its text width.
        myLblNext.setPosition(2457.6f - myLblNext.getPrefWidth(), 102.4f);

        // addActor first detaches an actor from its current parent, so re-adding the same actors
        // each frame keeps one copy of each and restores this drawing order, background first and
        // buttons last.
        stage.addActor(imBgShare);
        stage.addActor(imShareLogo);
        stage.addActor(myLblDealNo);
        stage.addActor(myLblPoints);
        stage.addActor(myLblTime);
        stage.addActor(imRankIcon);
        stage.addActor(myLblRank);
        stage.addActor(myLblTotalPoints);
        stage.addActor(myLblShare);
        stage.addActor(myLblNext);

        game.batch.end();
        stage.act(delta);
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
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

        // Each resource is null-checked before it is released.
        if (stage != null) stage.dispose();
        if (textureBgShare != null) textureBgShare.dispose();
        if (textureRankIcon != null) textureRankIcon.dispose();
        if (textureShareLogo != null) textureShareLogo.dispose();
    }

    private void getShareableContent() {

        // The capture rectangle is the score modal, moved 50 left and 50 up and shrunk by 60 in
        // width and 100 in height. A modal at (1000,125) of 600x800 gives 540x700 at (950,175).
        // Its corners are world units, projected to the framebuffer's pixels.
        final Vector2 from = gamePort.project(new Vector2(imShareLogo.getX() - 50, imShareLogo.getY() + 50));
        final Vector2 to = gamePort.project(new Vector2(imShareLogo.getX() + imShareLogo.getWidth() - 110, imShareLogo.getY() + imShareLogo.getHeight() - 50));
        // Truncating to int drops fractions of a pixel. On a screen showing the world at half
        // scale, a 540x700 world area becomes a 270x350 pixel capture.
        final int x = (int)from.x;
        final int y = (int)from.y;
        final int w = (int)(to.x - from.x);
        final int h = (int)(to.y - from.y);

        final Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);

        // Flip the captured rows vertically
        final ByteBuffer pixels = pixmap.getPixels();
        // The pixmap uses four bytes per pixel, so a 540x700 capture holds 540*4 = 2160 bytes per
        // row and 1,512,000 in all.
        final int numBytes = w * h * 4;
        final byte[] lines = new byte[numBytes];
        final int numBytesPerLine = w * 4;
        // OpenGL reads rows bottom first, while PNG stores them top first, so output row i takes
        // source row h-i-1; with h = 700, row 0 gets source row 699.
        for (int i = 0; i < h; i++) {
            ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
            pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
        }
        ((Buffer) pixels).clear();
        // The clear() above reset position to 0 and limit to capacity, so this put overwrites the
        // pixmap from its first byte with the flipped rows.
        pixels.put(lines);

        // The PNG goes to local storage as myscore.png, replacing any earlier capture. shareScore
        // below receives the same file by its local storage path.
        PixmapIO.writePNG(Gdx.files.local("myscore.png"), pixmap);

        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        final int gameNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);

        // The negative game numbers -3, -2 and -1 map to the three difficulty names. Any other
        // value, zero included, is printed with three digits, so 7 gives "007".
        String dealString;
        switch (gameNumber) {
            case -3: dealString = "HARD";
                break;
            case -2: dealString = "MEDIUM";
                break;
            case -1: dealString = "EASY";
                break;
            default: dealString = String.format("%03d", gameNumber);
        }

        MESSAGE_SHARE = "Surrender! I earned " + GameStateManager.getInstance().getPoints() + " points in Deal " +
                dealString + " of Churchill Solitaire. Can you do better? #NeverGiveIn";

        game.shareInterface.shareScore(
                Gdx.files.getLocalStoragePath() + "myscore.png", MESSAGE_SHARE);

        // Only the saved file path is passed on, so the pixmap is released once shareScore
        // returns.
        pixmap.dispose();
    }

    /**
     * Parses the saved board state JSON, takes its elapsed time in seconds and writes it into
     * myLblTime as hours, minutes and seconds.
     */
    private void getGameSeconds() {

        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        Json json = new Json();
        GameState gameState = json.fromJson(GameState.class, prefs.getString(GameState.CURRENT_BOARD_STATE));
        long seconds = gameState.getTime();

        // The cast applies to seconds before each division. With 4155 seconds, 4155/3600 = 1 hour,
        // 4155%3600 = 555 and 555/60 = 9 minutes, and 4155%60 = 15 seconds, giving "01:09:15".
        int timerHour = (int) seconds / 3600;
        int timerMinute = (int) (seconds % 3600) / 60;
        int timerSecond = (int) seconds % 60;
        myLblTime.setText(String.format("%02d:%02d:%02d", timerHour, timerMinute, timerSecond));
    }

    /**
     * Sets the deal label from the stored pack name and game number.
     */
    private void getCurrentDealNumber() {

        Preferences prefs = Gdx.app.getPreferences("CS Preferences");
        String gameString = prefs.getString(GameState.CURRENT_PACK, "");
        final int gameNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);

        // A game number of zero or below shows the pack name upper-cased with underscores turned
        // to spaces, so "a_b" reads "A B".
        if (gameNumber <= 0) {
            gameString = gameString.replace('_', ' ');
            myLblDealNo.setText(gameString.toUpperCase());
        }
        else {
            // For positive numbers, a pack named "random" in any case shows RANDOM. Every other
            // pack shows the number padded to three digits, so 42 gives "DEAL# 042".
            if (gameString.equalsIgnoreCase("random"))
                myLblDealNo.setText(gameString.toUpperCase());
            else
                myLblDealNo.setText("DEAL# " + String.format("%03d", gameNumber));
        }
    }
}
