/*
 * Callbacks a tips overlay fires to close itself or to open the rules screen.
 */
package com.welvera.churchill.views;

public interface InteractionTipScreen {
    public void dismissTips();
    public void goToRulesScreen();
}
