/*
 * Label whose style is built from only a font and a colour, so no skin is needed.
 */
package com.welvera.churchill.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class MyLabel extends Label {

    public MyLabel(String text, Color color, BitmapFont bmapFont) {
        super(text, new LabelStyle(bmapFont, color));
    }

}
