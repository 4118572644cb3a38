/*
 * Shows the credits as a scrolling block of text on a modal image over a full-screen background,
 * with a header and an EXIT label above it. The constructor builds a Stage on a fixed-size
 * FitViewport, loads both textures, stacks the credit labels as rows of a Table and wraps that
 * table in a vertically scrolling ScrollPane. Each render pass recomputes positions from the modal
 * image, adds the actors to the stage in drawing order, then acts and draws. Tapping EXIT fades
 * the stage out, switches the game to InfoScreen and disposes this screen.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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

public class CreditsScreen implements Screen {

    /**
     * Shared game object; render uses its batch and screen check, and the exit action calls its
     * setScreen.
     */
    final ChurchillSolitaireGame game;

    private Viewport gamePort;
    private Stage stage;

    // Assets
    private Texture textureBgCredits;
    private Image imBgCredits;

    private Texture textureCredits;
    private Image imCredits;

    private MyLabel myLblCreditsHeader;
    private MyLabel myLblExit;
    private MyLabel myLblCopyRight;
    private MyLabel myLblAuthorship;
    private MyLabel myLblDevelopment;
    private MyLabel myLblLikeness;
    private MyLabel myLblTesting;

    private Table tableCredits;
    private ScrollPane scrollPane;

    public CreditsScreen(final ChurchillSolitaireGame game){
        this.game = game;

        gamePort = new FitViewport(Constants.WIDTH, Constants.HEIGHT);
        stage = new Stage(gamePort);
        // Routes touches to this stage so the EXIT label's listener receives them.
        Gdx.input.setInputProcessor(stage);

        // The whole stage starts fully transparent and fades in over TRANSITION_DURATION.
        stage.addAction(sequence(alpha(0f), fadeIn(Constants.TRANSITION_DURATION)));

        textureBgCredits = new Texture("bg_settings.jpg");
        imBgCredits = new Image(textureBgCredits);

        textureCredits = new Texture("modal_credits_bg_no_text.png");
        imCredits = new Image(textureCredits);

        myLblCreditsHeader = new MyLabel("CREDITS", Color.valueOf("#C8A483"), Constants.bmapGothamBold);
        myLblExit = new MyLabel("EXIT", Color.WHITE, Constants.bmapGotham44);
        myLblCopyRight = new MyLabel("© 2015 Maple Cards Co.", Color.WHITE, Constants.bmapAvenir72);
        myLblAuthorship = new MyLabel("Game Authorship:\nOriginal rules: Sir Winston S. Churchill, " +
                "as told to André de Staercke, as told to Robert Hale. \n" +
                " Adapted logic and gameplay: Alex Porter, Beacon Agency", Color.WHITE, Constants.bmapAvenir72);
        myLblDevelopment = new MyLabel("Development and Design:\nGame logic: Northwind Interactive\n" +
                "UI and design: Northwind Interactive\n" +
                "Video production: Jamie Lowell\n" +
                "3d Animation:Northwind Interactive\n" +
                "Audio renderin: Jamie Lowell\n" +
                "Photo retouching: Chris Dalton\n" +
                "Branding: Beacon Agency", Color.WHITE, Constants.bmapAvenir72);
        myLblLikeness = new MyLabel("Churchill Likeness:\nThe name and likeness of Winston Churchill are used under " +
                "license from Churchill, Heritage, Ltd. \n" +
                "Our special gratitude goes to Peter Lane and Simon Grey of Harbor Literary Agency and Edward Stone.",
                Color.WHITE, Constants.bmapAvenir72);
        myLblTesting = new MyLabel("Testing:\nA special thanks to our team of beta testers, including members of the Churchill family,\n" +
                "the Hale family, Dana Whitfield, Owen Mercer, and dozens of others who put Churchill Solitare through its paces.",
                Color.WHITE, Constants.bmapAvenir72);
        myLblAuthorship.setWrap(true);
        myLblDevelopment.setWrap(true);
        myLblLikeness.setWrap(true);
        myLblTesting.setWrap(true);

        tableCredits = new Table();
        // Each cell is the modal image's texture width less 200, with 50 of padding on each side;
        // for an image 1600 wide the text column is 1400 wide.
        tableCredits.add(myLblCopyRight).left().pad(50).width(imCredits.getWidth()-200f);
        tableCredits.row();
        tableCredits.add(myLblAuthorship).left().pad(50).width(imCredits.getWidth()-200f);
        tableCredits.row();
        tableCredits.add(myLblDevelopment).left().pad(50).width(imCredits.getWidth()-200f);
        tableCredits.row();
        tableCredits.add(myLblLikeness).left().pad(50).width(imCredits.getWidth()-200f);
        tableCredits.row();
        tableCredits.add(myLblTesting).pad(50).width(imCredits.getWidth()-200f);

        myLblExit.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, which scene2d requires before it delivers the
                // matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // The screen change waits until the fade-out ends; setScreen runs before dispose,
                // so the game moves on before this stage and its textures are released.
                stage.addAction(sequence(fadeOut(Constants.FADEOUT_DURATION), run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new InfoScreen(game));
                        dispose();
                    }
                })));
            }
        });

        // Only the height is forced to 1200; the width stays the texture's width, which the scroll
        // pane and EXIT position are derived from.
        imCredits.setHeight(1200);

        scrollPane = new ScrollPane(tableCredits);
        // Horizontal scrolling is disabled and vertical stays on, so the text column only scrolls
        // up and down.
        scrollPane.setScrollingDisabled(true, false);
    }

    @Override
    public void show() {
        // Menu music starts when this screen becomes current.
        MenuMusicPlayer.getInstance().play();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.batch.begin();

        // Positions
        imCredits.setPosition(1280f - scrollPane.getWidth()/2, 125);
        // With the top at 1325 and a header 60 high, the header lands at 1325 - 120 + 50 = 1255.
        myLblCreditsHeader.setPosition(imCredits.getX() + 100, imCredits.getTop() - myLblCreditsHeader.getHeight() * 2 + 50);
        // The right edge of EXIT sits 100 inside the modal's right edge, and its bottom three
        // label heights below the modal top.
        myLblExit.setPosition(imCredits.getWidth() + imCredits.getX() - myLblExit.getWidth() - 100,
                imCredits.getTop() - myLblExit.getHeight() * 3);
        imBgCredits.setPosition(0, 0);

        // The pane spans 1200 - 200 = 1000 from y = 125 up to 1125, keeping the top 200 of the
        // modal free for the header and EXIT.
        scrollPane.setSize(imCredits.getWidth(),  imCredits.getHeight() - 200);
        scrollPane.setPosition(imCredits.getX(), 125);

        // UI
        stage.addActor(imBgCredits);
        stage.addActor(imCredits);
        stage.addActor(scrollPane);
        stage.addActor(myLblCreditsHeader);
        stage.addActor(myLblExit);

        game.batch.end();

        // Without an argument, act takes its time step from Gdx.graphics; the fade actions,
        // including the one that changes screen, advance here.
        stage.act();
        // The stage is disposed once a finished fade-out has set the next screen.
        if (game.getScreen() != this) return;
        stage.draw();
    }

    // Resizes the game for different screen sizes.
    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the fixed world size whenever the window changes.
        gamePort.update(width,height,true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Music is started again when the application returns from pause.
        MenuMusicPlayer.getInstance().play();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Only the stage and the two textures this screen created are released; the label fonts
        // come from Constants and are left alone.
        stage.dispose();
        textureBgCredits.dispose();
        textureCredits.dispose();

    }
}
