/*
 * Shows every rank as a two-column grid of cells inside a vertically scrolling pane over a
 * background, with a close button that fades the stage out and returns to HomeScreen. The
 * constructor builds all actors and loads the textures. Render then positions the actors, adds
 * them to the stage, and acts and draws it, stopping once a finished fade-out has switched
 * screens. Menu music follows the screen's lifecycle: show and resume start it, while hide and
 * pause pause it. Textures created per cell are collected in one list so dispose can release them
 * along with the fixed ones.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.views.MyButton;
import com.welvera.churchill.views.MyLabel;

public class RankScreen implements Screen {
    final ChurchillSolitaireGame game;
    private Viewport gamePort;
    private Stage stage;
    private Texture textureBgRanks;
    private Image imBgRanks;
    private Texture textureClose;
    private Texture textureCloseHover;
    private MyButton myBtnClose;
    private MyLabel myLblHeaderRanks;
    private Table tableRanks;
    private ScrollPane scrollPaneRanks;

    // Rank custom table
    private MyLabel myLblRank, myLblName, myLblminPoints, myLblminNbWins;
    private Texture textureRankIcon,textureHLine,textureVLine;
    private Image imRankIcon, imHLine, imVLine;
    // Every texture the cells load, so that dispose releases all of them.
    private final Array<Texture> cellTextures = new Array<Texture>();

    public RankScreen(final ChurchillSolitaireGame game) {
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);

        // Initialize the stage to handle user input
        Gdx.input.setInputProcessor(stage);

        // Apply fade-in effect to the stage
        stage.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.fadeIn(Constants.TRANSITION_DURATION)
        ));

        textureBgRanks = new Texture("bg_settings.jpg");
        imBgRanks = new Image(textureBgRanks);

        textureClose = new Texture("bttn_close_white.png");
        textureCloseHover = new Texture("bttn_close_white_hover.png");
        myBtnClose = new MyButton(textureClose,textureCloseHover,textureClose, Constants.bmapGotham44);
        myBtnClose.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The switch runs only when the fade-out completes inside stage.act, which is why
                // render checks the current screen right after act.
                stage.addAction(Actions.sequence(
                        Actions.fadeOut(Constants.FADEOUT_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                game.setScreen(new HomeScreen(game)); // Transition to home screen
                                dispose(); // Dispose of current screen resources
                            }
                        })
                ));
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        myLblHeaderRanks = new MyLabel("RANKS", Color.valueOf("#E0DBD5"), Constants.bmapGothamBold);

        tableRanks = new Table();
        tableRanks.setWidth(2460);
        Rank.RankID[] ranks = Rank.RankID.values();
        // Ranks are laid out from the last enum value to the first, so the highest index is on
        // top; each cell is labelled #(index + 1), so index 14 shows #15.
        for (int i = ranks.length - 1; i >= 0; i--) {
            Rank rank = new Rank(ranks[i]);
            // Index 14 gets a cell spanning both columns and a row of its own. Below it, a row
            // closes after each even index, so each odd index starts a row on the left and the
            // next even one fills the right. With 15 ranks that gives 14 alone, then 13 with 12,
            // 11 with 10, down to 1 with 0.
            if (i == 14) {
                tableRanks.add(getCustomTable(rank,i)).colspan(2).width(1030);
            } else
            tableRanks.add(getCustomTable(rank,i)).width(1030).left();

            if (i % 2 == 0 || i == 14) tableRanks.row();
        }
        scrollPaneRanks = new ScrollPane(tableRanks);
        scrollPaneRanks.setScrollingDisabled(true, false);
        // Render moves the pane to (50, 0) every frame, so of these bounds only the 2460 by 1190
        // size lasts; only vertical scrolling is enabled.
        scrollPaneRanks.setBounds(0, myLblHeaderRanks.getHeight()* 4, 2460, 1190);
    }

    @Override
    public void show() {
        // Start playing the menu music when the rank screen is shown
        MenuMusicPlayer.getInstance().play();
    }

    @Override
    public void render(float delta) {
        // Clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Update and draw the stage
        game.batch.begin();

        imBgRanks.setPosition(0,0);
        myBtnClose.setPosition(Constants.WIDTH - myBtnClose.getWidth() - 60, Constants.HEIGHT - myBtnClose.getHeight() - 60);
        myLblHeaderRanks.setPosition(1280 - myLblHeaderRanks.getWidth()/2, Constants.HEIGHT- myLblHeaderRanks.getHeight() - 100);
        scrollPaneRanks.setPosition(50, 0);

        // The actors join the stage in this order on the first frame, which puts the background
        // beneath the button, the header and the grid.
        stage.addActor(imBgRanks);
        stage.addActor(myBtnClose);
        stage.addActor(myLblHeaderRanks);
        stage.addActor(scrollPaneRanks);
        game.batch.end();

        stage.act();
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Centering the camera keeps the fixed WIDTH by HEIGHT world fitted and centered in the
        // new window.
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
        // Pause the menu music when the rank screen is hidden
        MenuMusicPlayer.getInstance().pause();
    }

    @Override
    public void dispose() {
        stage.dispose();
        // This covers the icon and both divider textures of every cell. The fields that hold the
        // last cell's textures point at entries in this list, so they are not released separately.
        for (Texture texture : cellTextures) texture.dispose();
        textureBgRanks.dispose();
        textureClose.dispose();
        textureCloseHover.dispose();
    }


    /**
     * Each call overwrites the shared label, image and texture fields, so after construction they
     * refer to the last cell built; cellTextures keeps every texture loaded.
     */
    private Table getCustomTable( Rank rank,int index) {
        Table tableCustomTable = new Table();
        // Add Rank # label
        myLblRank = new MyLabel("#" + (index + 1), Color.WHITE, Constants.bmapGotham44);
        myLblRank.setFontScale(1.3f);

        // Add icon
        textureRankIcon = new Texture(rank.getImgIcon());
        cellTextures.add(textureRankIcon);
        imRankIcon = new Image(textureRankIcon);

        // Add Name
        myLblName = new MyLabel(rank.getName(), Color.WHITE, Constants.bmapGotham44);
        myLblName.setFontScale(1.3f);

        // Add points
        myLblminPoints = new MyLabel(rank.getMinPoints() + " PTS", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblminPoints.setFontScale(1.3f);
        // Add min wins
        myLblminNbWins = new MyLabel(rank.getMinNbWins() +" WINS", Color.valueOf("#E0DBD5"), Constants.bmapGotham44);
        myLblminNbWins.setFontScale(1.3f);

        // Set layout
        myLblName.setWrap(true);

        // Add horizontal line at the bottom
        textureHLine = new Texture("divider_ranks_horizontal.png");
        // Each cell loads its own copies of both divider images, all tracked in cellTextures.
        cellTextures.add(textureHLine);
        imHLine = new Image(textureHLine);

        // Add vertical line at the right
        textureVLine = new Texture("divider_ranks_vertical.png");
        cellTextures.add(textureVLine);
        imVLine = new Image(textureVLine);

        // Add components to the custom table
        Table innerTable = new Table();

        // The top row holds the rank number, the icon, and an inner table. The inner table puts
        // the name, wrapping within 400 units and spanning two columns, above the points and wins
        // labels.
        tableCustomTable.add(myLblRank);
        tableCustomTable.add(imRankIcon).center();
        innerTable.add(myLblName).left().colspan(2).width(400);
        innerTable.row();
        innerTable.add(myLblminPoints).left();
        innerTable.add(myLblminNbWins).padLeft(20).left();
        tableCustomTable.add(innerTable).left().height(200);
        // Odd indices are the left cell of their row, so this line separates the two columns;
        // index 14 spans the full width and gets none.
        if (index % 2 != 0 && index != 14)
        { // Vertical line for odd index
            tableCustomTable.add(imVLine);
        }
        tableCustomTable.row();
        // The divider spans the first three columns, with 50 units of padding above and below to
        // separate stacked cells.
        tableCustomTable.add(imHLine).colspan(3).padTop(50).padBottom(50);

        return tableCustomTable;
    }
}
