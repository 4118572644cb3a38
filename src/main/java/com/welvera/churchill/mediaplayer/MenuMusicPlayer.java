/*
 * Holds the looping menu track, which is loaded only by setMusic(). Stopping it disposes the
 * track, so setMusic() must run again before play() can make any sound.
 */
package com.welvera.churchill.mediaplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.welvera.churchill.screens.HomeScreen;

public class MenuMusicPlayer {
	
	private static MenuMusicPlayer instance;
	
	private Music music;
	
	float volume = .4f;
		
	public static synchronized MenuMusicPlayer getInstance() {
		if (instance == null) {
			instance = new MenuMusicPlayer();
		}
		return instance;
	}
	
	private MenuMusicPlayer() {

	}
	
	/**
	 * Loads the menu music.
	 */
	public void setMusic() {
		music = Gdx.audio.newMusic(Gdx.files.internal("musics/sound_home.aac"));
		music.setLooping(true);
	}
	
	public void pause() {
		if (music != null) {
			if (music.isPlaying()) {
				music.pause();			
			}
		}
	}
	
	/**
	 * Only a playing track is stopped and released; a paused one stays loaded and is kept.
	 */
	public void stop() {
		if (music != null) {
			if (music.isPlaying()) {
				music.stop();
				music.dispose();
				music = null;
			}
		}
	}
	
	public void play() {
		GameMusicPlayer.getInstance().stop();
		if (HomeScreen.isMusicOn && music != null && !music.isPlaying()) {
			music.play();
		}
	}
	
	public boolean isPlaying() {
		if (music != null) {
			return music.isPlaying();
		} else {
			return false;
		}
	}
	
	public boolean isNull() {
		if (music != null) {
			return false;
		} else  {
			return true;
		}
	}
	
	/**
	 * Needs a loaded track. Each call lowers the stored volume by 0.0008 before applying it, so
	 * 0.4 drops to 0.3992 and reaches about zero after 500 calls.
	 */
	public void setVolume() {
		music.setVolume(volume -= .0008f);
	}

}
