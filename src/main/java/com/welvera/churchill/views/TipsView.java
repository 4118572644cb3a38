/*
 * Five-page tips overlay: a background image with skip, next, full-rules and play buttons laid
 * over it. The constructor loads the button textures, wires skip and play to dismissTips() and
 * full rules to goToRulesScreen(), then builds page 1. Each next click installs the handler for
 * the following page; every page builder detaches the actors, loads a new background and positions
 * the buttons relative to it. A page change leaves nothing on the stage, so render(stage) must run
 * again to show the new page.
 */
package com.welvera.churchill.views;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.welvera.churchill.constants.Constants;

public class TipsView {

    /**
     * Texture of the page shown now; from page 2 on, the previous one is disposed before it is
     * replaced.
     */
    private Texture textureBackground;
    private InteractionTipScreen interaction;

    private Image background;

    private Texture textureSkip;
    private MyButton skip;

    private Texture textureNext;
    private MyButton next;

    private Texture textureFullRules;
    private MyButton fullRules;

    private Texture texturePlay;
    private MyButton play;

    public TipsView(InteractionTipScreen interaction) {
        this.interaction = interaction;

        // An empty Image so that the remove() at the start of createTip1 has an actor to detach;
        // each page replaces it.
        background = new Image();

        textureSkip = new Texture("tips/bttn_tips_skip.png");
        // The same texture serves as up, down and checked, so the button's look does not change
        // when pressed.
        skip = new MyButton(textureSkip,textureSkip,textureSkip,Constants.bmapGotham44);
        skip.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.interaction.dismissTips();
            }
        });

        textureNext = new Texture("tips/bttn_tips_next.png");
        // next gets its click handler per page, in createTip1 through createTip4, not here.
        next = new MyButton(textureNext,textureNext,textureNext,Constants.bmapGotham44);

        textureFullRules = new Texture("tips/bttn_tips_full_rules.png");
        fullRules = new MyButton(textureFullRules,textureFullRules,textureFullRules,Constants.bmapGotham44);
        fullRules.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.interaction.goToRulesScreen();
            }
        });

        texturePlay = new Texture("tips/bttn_tips_play.png");
        play = new MyButton(texturePlay,texturePlay,texturePlay,Constants.bmapGotham44);
        play.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.interaction.dismissTips();
            }
        });

        // Builds page 1 but adds nothing to a stage; render(stage) does that.
        createTip1();

    }

    private void createTip1()
    {
        // On this first call it detaches only the empty Image from the constructor; no texture is
        // disposed, since no background has been loaded yet.
        remove();

        textureBackground = new Texture("tips/bg_tips1.png");
        background = new Image(textureBackground);

        skip.setVisible(true);
        next.setVisible(true);
        fullRules.setVisible(true);
        play.setVisible(false);

        // Clearing first drops the previous page's handler, so one click runs only the newly added
        // handler and advances a single page.
        next.clearListeners();
        next.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.createTip2();
            }
        });

        background.setPosition(1000,500);
        // skip is centred horizontally: with the background at x 1000, say 800 wide, and skip 200
        // wide, x = 1000 + 400 − 100 = 1300. All three buttons sit 75 above the background's
        // bottom edge.
        skip.setPosition(background.getX()+(background.getWidth()/2-skip.getWidth()/2),background.getY()+75);
        fullRules.setPosition(background.getX()+75,background.getY()+75);
        // next is right-aligned with a 200 margin: with the same background, x = 1000 + 800 −
        // nextWidth − 200.
        next.setPosition(background.getX()+(background.getWidth()-next.getWidth()-200),background.getY()+75);
    }

    private void createTip2()
    {
        remove();
        // Disposed only after remove(), so the old image is off the stage before its texture is
        // freed.
        textureBackground.dispose();

        textureBackground = new Texture("tips/bg_tips2.png");
        background = new Image(textureBackground);

        skip.setVisible(true);
        next.setVisible(true);
        fullRules.setVisible(true);
        play.setVisible(false);

        next.clearListeners();
        next.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.createTip3();
            }
        });

        background.setPosition(950,350);
        // On this page skip is centred and then shifted 100 right, full rules sits 200 in, and
        // next keeps a 75 right margin.
        skip.setPosition(background.getX()+(background.getWidth()/2-skip.getWidth()/2)+100,background.getY()+75);
        fullRules.setPosition(background.getX()+200,background.getY()+75);
        next.setPosition(background.getX()+(background.getWidth()-next.getWidth()-75),background.getY()+75);
    }

    private void createTip3()
    {
        remove();
        textureBackground.dispose();

        textureBackground = new Texture("tips/bg_tips3.png");
        background = new Image(textureBackground);

        skip.setVisible(true);
        next.setVisible(true);
        fullRules.setVisible(true);
        play.setVisible(false);

        next.clearListeners();
        next.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.createTip4();
            }
        });

        // The layout matches page 2; only the background position differs.
        background.setPosition(500,100);

        skip.setPosition(background.getX()+(background.getWidth()/2-skip.getWidth()/2)+100,background.getY()+75);
        fullRules.setPosition(background.getX()+200,background.getY()+75);
        next.setPosition(background.getX()+(background.getWidth()-next.getWidth()-75),background.getY()+75);
    }

    private void createTip4()
    {
        remove();
        textureBackground.dispose();

        textureBackground = new Texture("tips/bg_tips4.png");
        background = new Image(textureBackground);

        skip.setVisible(true);
        next.setVisible(true);
        fullRules.setVisible(true);
        play.setVisible(false);

        next.clearListeners();
        next.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TipsView.this.createTip5();
            }
        });

        background.setPosition(130,200);
        // On this page the buttons sit 200 above the background's bottom edge instead of 75.
        skip.setPosition(background.getX()+(background.getWidth()/2-skip.getWidth()/2),background.getY()+200);
        fullRules.setPosition(background.getX()+75,background.getY()+200);
        next.setPosition(background.getX()+(background.getWidth()-next.getWidth()-150),background.getY()+200);
    }

    private void createTip5()
    {
        remove();
        textureBackground.dispose();

        textureBackground = new Texture("tips/bg_tips5.png");
        background = new Image(textureBackground);

        skip.setVisible(true);
        // Last page: next is hidden and play is shown. next keeps its page-4 handler, since no new
        // one is added here.
        next.setVisible(false);
        fullRules.setVisible(true);
        play.setVisible(true);

        background.setPosition(550,200);

        skip.setPosition(background.getX()+(background.getWidth()/2-skip.getWidth()/2)+100,background.getY()+75);
        fullRules.setPosition(background.getX()+200,background.getY()+75);
        next.setPosition(background.getX()+(background.getWidth()-next.getWidth()-75),background.getY()+75);
        // play uses next's width in the right-aligned formula, so it takes the slot that next held
        // on the earlier pages.
        play.setPosition(background.getX()+(background.getWidth()-next.getWidth()-75),background.getY()+75);
    }

    public void render(Stage stage)
    {
        // The order of adding sets the draw order: the background goes first so the buttons draw
        // over it. Adding an actor that already has a parent moves it instead of adding it twice,
        // so repeated calls do not duplicate actors.
        stage.addActor(background);

        stage.addActor(skip);
        stage.addActor(next);
        stage.addActor(fullRules);
        stage.addActor(play);

    }

    public void remove()
    {
        // Only detaches the actors; the textures stay loaded, and render() can add the actors
        // again.
        background.remove();

        skip.remove();
        next.remove();
        fullRules.remove();
        play.remove();
    }

    public void dispose()
    {
        // The buttons draw these textures, so they must not be rendered after dispose(). Only the
        // current page's background texture is left; each earlier one was disposed as its page
        // was left.
        textureSkip.dispose();
        textureNext.dispose();
        textureFullRules.dispose();
        texturePlay.dispose();

        if (textureBackground!=null)
            textureBackground.dispose();
    }


}
