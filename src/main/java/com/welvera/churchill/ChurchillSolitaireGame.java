/*
 * Entry point of the libGDX game. The constructor stores the platform services. The framework then
 * calls create, which builds the sprite batch, gives the user singleton a starting rank and loads
 * the shared fonts into Constants. It then opens either the splash screen or the home screen.
 * setScreen is overridden so that every screen switch first requests garbage collection.
 */
package com.welvera.churchill;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.models.User;
import com.welvera.churchill.playservice.PlayServices;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.ShareInterface;
import com.welvera.churchill.screens.SplashScreen;
import com.welvera.churchill.utils.DeviceInfoInterface;

import java.util.Arrays;
import java.util.List;

public class ChurchillSolitaireGame extends Game {
	public SpriteBatch batch;
	/**
	 * Static, so other code can reach play services without the game instance; each construction
	 * replaces it.
	 */
	public static PlayServices playServices;
	public ShareInterface shareInterface;
	public DeviceInfoInterface deviceInfoInterface;
	private boolean skipIntro = false;

    public ChurchillSolitaireGame(ShareInterface _shareInterface, PlayServices _playServices, DeviceInfoInterface _deviceInfoInterface){
        shareInterface = _shareInterface;
        playServices = _playServices;
		deviceInfoInterface = _deviceInfoInterface;
    }

	@Override
	public void create () {
		batch = new SpriteBatch();

        User user = User.getInstance();
        user.setRank(new Rank(Rank.RankID.CADET));

		//Make sure singletons get initialised
        GameStateManager.getInstance();

        // The fonts are stored in static fields of Constants and are loaded before either first
        // screen is created below.
        Constants.bmapGothamBold = new BitmapFont(Gdx.files.internal("fonts/Gotham_Bold.fnt"));
        Constants.bmapGotham44 = new BitmapFont(Gdx.files.internal("fonts/Gotham_Bold_44.fnt"));
        Constants.bmapCustom =  new BitmapFont(Gdx.files.internal("fonts/custom.fnt"));
        Constants.bmapAvenir80 =  new BitmapFont(Gdx.files.internal("fonts/Avenir_Next_Bold80.fnt"));
        Constants.bmapAvenir72 =  new BitmapFont(Gdx.files.internal("fonts/Avenir_Next_Medium72.fnt"));

		//check if the device is on the list of devices which crash on start; those skip the splash screen.
        List<String> devices = Arrays.asList(Constants.deviceCrashOnStart);
		String myDevice = deviceInfoInterface.getDeviceName();

		// The check runs only on Lollipop and is a case-insensitive substring test, so a device
		// named "Acme X1 Pro" matches a list entry "x1". Scanning continues after a match, with no
		// further effect.
		if(deviceInfoInterface.isLollipop()){
			for(String aDevice : devices){
				if(myDevice.toLowerCase().contains(aDevice.toLowerCase())){
					skipIntro = true;
				}
			}
		}

		if(skipIntro){
			this.setScreen(new HomeScreen(this));
		}else{
			this.setScreen(new SplashScreen(this));
		}
	}

	@Override
	public void setScreen(Screen screen) {
		// Requested before every switch, including the first one made from create.
		System.gc();
		if (getScreen() == null) {
			super.setScreen(screen);
		} else {
			if (!getScreen().getClass().getCanonicalName().equalsIgnoreCase(screen.getClass().getCanonicalName())) {
				super.setScreen(screen);
			} else {
				super.setScreen(screen);
			}
		}
	}

	/**
	 * Delegates to Game.render, which renders the current screen.
	 */
	@Override
	public void render () {
		super.render();
	}
}
