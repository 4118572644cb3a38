/*
 * Shows the rules as a stage with a fixed header and DONE label over a scroll pane. The pane's
 * table holds one title row and one wrapped text row for each entry of RULES. The deal figures in
 * RULES add up: columns of 1, 2, 3, 4, 5, 5, 4, 3, 2 and 1 make 30 cards, the Devil's Six adds 6,
 * and 104 - 36 leaves the 68 of the deck. DONE cuts input, fades the stage out, sets HomeScreen
 * and then disposes this screen.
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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
 * The rules of the game as PlayBoardScreen and GameStateManager play them, in a vertically
 * scrolling table of titles and wrapped texts. The DONE label fades out to HomeScreen.
 */
public class RulesScreen implements Screen {

    /**
     * Title and text of each section. Keep them in step with the game code: the deal in
     * GameStateManager.dealRules, the moves in the stacks of views.cards, the deck round in
     * PlayBoardScreen.dealRoundOfCardsFromDeck and the points in ScoreRuleManager.
     */
    private static final String[][] RULES = {
            {"THE CARDS", "Two decks are used: 104 cards."},
            {"THE DEAL", "Ten columns are dealt on the board, holding 1, 2, 3, 4, 5, 5, 4, 3, 2 and 1 "
                    + "cards. Only the last card of each column is face up. Six more cards are dealt face "
                    + "up in a row: the Devil's Six. The other 68 cards make the deck."},
            {"THE FOUNDATIONS", "The eight foundations are built up by suit, from ace to king. Only an "
                    + "ace can start a foundation."},
            {"THE COLUMNS", "A card can be placed on the last card of a column when it is one lower and "
                    + "of the other colour: red on black, black on red. A face-up run going down in "
                    + "alternating colours can be moved as a whole. Only a king, or a run headed by a king, "
                    + "can be moved to an empty column. Aces never go on a column. When cards are moved off "
                    + "a column, the card left at its end is turned face up."},
            {"THE DEVIL'S SIX", "Only the top card of the Devil's Six, the one on the right, can be "
                    + "played, and only to a foundation: its cards never go on the columns."},
            {"THE DECK", "Tap the deck to deal a round: one card face up onto each column, from left to "
                    + "right. A column whose bottom card is a face-up king gets no card. When the deck runs "
                    + "out during a round, the remaining columns get none."},
            {"MOVES", "Drag a card or a run to move it. Double tap the last card of a column, or the top "
                    + "card of the Devil's Six, to send it to a foundation it fits. Undo takes back the last "
                    + "move and its points; Hint shows a possible move. Undos and hints are limited, and "
                    + "more can be bought in the store. When every column card is face up, the deck is "
                    + "empty and all the cards can go to the foundations, the game offers to finish itself."},
            {"SCORING", "A card moved from a column to a foundation scores 1 point, a card from the "
                    + "Devil's Six 5 points, and a win 25 points. A game won after 3 minutes or more also "
                    + "earns a time bonus: 199 points at 3 minutes, shrinking as the game gets longer, "
                    + "and none from 20 minutes on. Points add up to your career score; your "
                    + "career score and victories decide your rank."},
            {"WINNING", "The game is won when all 104 cards are on the foundations."}
    };

    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureBgRules;
    private Image imBgRules;

    private MyLabel myLblRulesHeader;
    private MyLabel myLblDone;

    private Table tableRules;
    private ScrollPane scrollPane;

    public RulesScreen(final ChurchillSolitaireGame game) {
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        // This stage receives input from construction on, so the pane can be dragged and DONE
        // tapped as soon as the screen shows.
        Gdx.input.setInputProcessor(stage);

        // alpha(0f) makes the first frame dark, and fadeIn then brings the stage up over
        // TRANSITION_DURATION.
        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        textureBgRules = new Texture("bg_settings.jpg");
        imBgRules = new Image(textureBgRules);
        imBgRules.setSize(Constants.WIDTH, Constants.HEIGHT);

        myLblRulesHeader = new MyLabel("RULES", Color.valueOf("#C8A483"), Constants.bmapGothamBold);
        myLblDone = new MyLabel("DONE", Color.WHITE, Constants.bmapGotham44);
        // DONE is named by its text, as the InfoScreen labels are.
        myLblDone.setName("DONE");

        // The pane is 2000 wide; each text wraps in a cell 100 narrower.
        tableRules = new Table();
        // Sections are added in array order, each as two rows, so nine sections give eighteen rows
        // stacked downward.
        for (String[] section : RULES) {
            MyLabel title = new MyLabel(section[0], Color.valueOf("#C8A483"), Constants.bmapGotham44);
            // Titles take the header colour and texts white.
            MyLabel text = new MyLabel(section[1], Color.WHITE, Constants.bmapAvenir72);
            // A wrapped label has no useful width of its own, so the fixed cell width of 1900
            // below is what makes it break into lines.
            text.setWrap(true);
            // padTop 50 before a title and 20 before its text leaves a larger gap between sections
            // than inside one.
            tableRules.add(title).left().padTop(50).width(1900f);
            tableRules.row();
            tableRules.add(text).left().padTop(20).width(1900f);
            tableRules.row();
        }

        // The table grows with its rows; once it is taller than the pane's 1015, the pane scrolls
        // it.
        scrollPane = new ScrollPane(tableRules);
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        // The pane covers y 125 to 1140, which leaves the top band for the header and DONE.
        scrollPane.setSize(2000f, 1015f);
        // 1280 - 1000 = 280 centres the 2000-wide pane, so its right edge is at 2280.
        scrollPane.setPosition(1280f - 1000f, 125f);

        myLblDone.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Cutting input stops a second tap from queueing another fade while this one runs.
                Gdx.input.setInputProcessor(null);

                stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new HomeScreen(game));
                        // The new screen is set before dispose, so render's current-screen check
                        // skips drawing the disposed stage.
                        dispose();
                    }
                })));
            }
        });

        // The header starts at the pane's left edge, x 280, and at y 1190 it sits above the pane's
        // top at 1140.
        myLblRulesHeader.setPosition(scrollPane.getX(), 1190f);
        // DONE is right-aligned with the pane, on the header's line.
        myLblDone.setPosition(scrollPane.getX() + scrollPane.getWidth() - myLblDone.getWidth(), 1190f);

        // The order sets drawing and touch priority: the background lies under the pane, and the
        // header and DONE, added last, draw above it.
        stage.addActor(imBgRules);
        stage.addActor(scrollPane);
        stage.addActor(myLblRulesHeader);
        stage.addActor(myLblDone);
    }

    @Override
    public void show() {
        // show, pause and resume start, pause and restart the shared menu music.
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
        // true re-centres the camera, so the fitted world stays centred whatever the window shape.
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
        // Only the stage and the background texture belong to this screen; the fonts come from
        // Constants.
        stage.dispose();
        textureBgRules.dispose();
    }
}
