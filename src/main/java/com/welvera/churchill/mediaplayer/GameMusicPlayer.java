/*
 * Plays in-game background music as a random sequence of six non-looping tracks. The single
 * instance loads every track once and gives each one the same completion listener, which starts a
 * randomly chosen track whenever one ends. Music therefore continues until stop or pause is
 * called. play() silences the menu player first and starts the first track only when music is
 * enabled and nothing is already playing.
 */
package com.welvera.churchill.mediaplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.welvera.churchill.screens.HomeScreen;

import java.util.Random;

public class GameMusicPlayer {
	
	private static GameMusicPlayer instance;
	
	private static Music music0;
	private static Music music1;
	private static Music music2;
	private static Music music3;
	private static Music music4;
	private static Music music5;
	
	/**
	 * Shared by all six tracks. nextInt(6) yields 0 to 5, the default branch covers 0, and the
	 * track that just ended can be picked again.
	 */
	private Music.OnCompletionListener onCompletionListener = new Music.OnCompletionListener() {

		@Override
		public void onCompletion(Music music) {
			
			music.stop();	
			int song = new Random().nextInt(6);			
			switch(song) {
				case 1:		
					music1.play();
					break;			
				case 2:		
					music2.play();
					break;			
				case 3:	
					music3.play();
					break;
				case 4:		
					music4.play();
					break;
				case 5:
					music5.play();
					break;
				default:
					music0.play();			
			}
		}		
	};
	
	public static synchronized GameMusicPlayer getInstance() {
		if (instance == null) {
			instance = new GameMusicPlayer();
		}
		return instance;
	}
	
	/**
	 * The tracks are held in static fields but are assigned only here, so they stay unset until
	 * getInstance() has run once.
	 */
	private GameMusicPlayer() {
		music0 = Gdx.audio.newMusic(Gdx.files.internal("musics/game.aac"));
		music0.setLooping(false);
		music0.setOnCompletionListener(onCompletionListener);
		
		music1 = Gdx.audio.newMusic(Gdx.files.internal("musics/game-01.aac"));
		music1.setLooping(false);
		music1.setOnCompletionListener(onCompletionListener);
				
		music2 = Gdx.audio.newMusic(Gdx.files.internal("musics/game-02.aac"));
		music2.setLooping(false);
		music2.setOnCompletionListener(onCompletionListener);
		
		music3 = Gdx.audio.newMusic(Gdx.files.internal("musics/game-03.aac"));
		music3.setLooping(false);
		music3.setOnCompletionListener(onCompletionListener);
		
		music4 = Gdx.audio.newMusic(Gdx.files.internal("musics/game-04.aac"));
		music4.setLooping(false);
		music4.setOnCompletionListener(onCompletionListener);
		
		music5 = Gdx.audio.newMusic(Gdx.files.internal("musics/game-05.aac"));
		music5.setLooping(false);
		music5.setOnCompletionListener(onCompletionListener);
	}
	
	public void pause() {
		music0.pause();
		music1.pause();
		music2.pause();
		music3.pause();
		music4.pause();
		music5.pause();
	}
	
	public void stop() {
		music0.stop();
		music1.stop();
		music2.stop();
		music3.stop();
		music4.stop();
		music5.stop();
	}
	
	public void play() {
		MenuMusicPlayer.getInstance().stop();
		// The isPlaying check keeps a repeated call from restarting the sequence at the first
		// track while another track is mid-play.
		if (HomeScreen.isMusicOn && !isPlaying()) {
			music0.play();
		}
	}
	
	private boolean isPlaying() {
		return (music0.isPlaying() || 
				music1.isPlaying() || 
				music2.isPlaying() ||
				music3.isPlaying() ||
				music4.isPlaying() || 
				music5.isPlaying());
	}

}
