/*
 * Modal, fixed-size dialog with helpers that add texture buttons, a rank image and title, and a
 * "Don't show again" checkbox saved to preferences. The image and skin constructors call
 * initialize() to set modality, padding, the optional image background and the preferences handle;
 * the other two constructors skip it. setDoNotShow needs that handle, which only initialize()
 * sets. show() fades the dialog in and then recentres it against the Constants screen size.
 */
package com.welvera.churchill.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.welvera.churchill.constants.Constants;

public class MyDialog extends Dialog {
    Skin skin;
    Image image;
    private Preferences prefs;


    /**
     * Loads its own skin from data/uiskin.json; image is stored before initialize() so that its
     * drawable becomes the background.
     */
    public MyDialog(String title, Image image) {
        super(title, new Skin(Gdx.files.internal("data/uiskin.json")));
        this.skin = getSkin();
        this.image = image;
        initialize();
    }

    /**
     * image stays null here, so initialize() keeps the skin's background; the skin field is
     * assigned afterwards, and only text() reads it.
     */
    public MyDialog(String title, Skin skin)
    {
        super(title,skin);
        initialize();
        this.skin = skin;
    }

    public MyDialog(String title, Skin skin, String windowStyleName) {
        super(title,skin,windowStyleName);
    }

    public MyDialog(String title, Window.WindowStyle windowStyle) {
        super (title,windowStyle);
    }

    /**
     * The up texture doubles as the checked look; padLeft(50) shifts the button's content right,
     * and button() appends it to the button table with a null result object.
     */
    public void setButton(final Texture up, final Texture down, InputListener listener) {
        MyButton btn = new MyButton(up, down,up,Constants.bmapGotham44);
        btn.addListener(listener);
        btn.padLeft(50);
        this.button(btn);
    }

    /**
     * Adds the checkbox on its own row below the buttons, spanning two columns so it centres under
     * a pair of buttons. Each toggle writes the checked state under the key "surrender_dialog" and
     * flushes at once, so the choice is stored without waiting for the app to close.
     */
    public void setDoNotShow(Texture off, Texture on)
    {
        final CheckBox.CheckBoxStyle cbs = new CheckBox.CheckBoxStyle();
        // The checkbox text uses the shared font the buttons use.
        cbs.font = Constants.bmapGotham44;
        cbs.checkboxOff = new Image(off).getDrawable();
        cbs.checkboxOn = new Image(on).getDrawable();

        final CheckBox checkBox = new CheckBox("Don't show again",cbs);

        // Persist the "don't show again" choice whenever it is toggled
        checkBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                prefs.putBoolean("surrender_dialog",checkBox.isChecked());
                prefs.flush();
            }
        });

        this.getButtonTable().row();
        this.getButtonTable().add(checkBox).center().colspan(2).padTop(60);

    }

    /**
     * Placed in dialog-local coordinates at x = 1400/3 ≈ 466.7, y = 350; addActor bypasses the
     * content table, so table layout does not move it.
     */
    public void setRankImage(Image rank)
    {
        rank.setPosition(1400f/3,350);
        this.addActor(rank);
    }

    /**
     * Added straight to the dialog at local (680, 420), outside the table layout, in white with
     * the shared font.
     */
    public void setRankTitle(String rank)
    {
        MyLabel label = new MyLabel(rank, Color.WHITE,Constants.bmapGotham44);
        label.setPosition(680,420);
        this.addActor(label);
    }

    private void initialize()
    {
        // A modal dialog blocks input to the actors behind it. padBottom(130) keeps the content
        // clear of the lower part of the background. Without an image the skin's window
        // background stays.
        if (image != null) this.background(image.getDrawable());
        this.padBottom(130);
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);

        prefs = Gdx.app.getPreferences("CS Preferences");
    }

    @Override
    public MyDialog text(String text) {
        super.text(new Label(text, skin));
        return this;
    }

    @Override
    protected void result(Object object) {
        super.result(object);
    }

    @Override
    public Dialog show (Stage stage) {
        show(stage, Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.4f, Interpolation.fade)));

        // Centre the dialog on the 2560x1440 virtual screen
        setPosition(Math.round((Constants.WIDTH - getWidth()) / 2),Math.round((Constants.HEIGHT - getHeight()) / 2));

        return this;
    }
}
