/*
 * Builds a text-less image button whose up, down and checked looks come from the given textures,
 * with the font kept in the style for any text set later.
 */
package com.welvera.churchill.views;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public class MyButton extends ImageTextButton {

    public MyButton(Texture up,Texture down,Texture bg,BitmapFont font) {
        super("", new ImageTextButton.ImageTextButtonStyle(
                new SpriteDrawable(new Sprite(up)),
                new SpriteDrawable(new Sprite(down)),
                new SpriteDrawable(new Sprite(bg)),
                font));

        // bg is also set as the table background, drawn behind the button's image and label.
        setBackground(new SpriteDrawable(new Sprite(bg)));
    }
}
