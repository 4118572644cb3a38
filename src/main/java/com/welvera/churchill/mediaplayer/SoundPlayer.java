/*
 * Loads and plays the game's short sound effects and its win, lose and speech clips through one
 * shared instance. setPlayer() builds every clip and can be called again to reload them, disposing
 * each earlier clip first. Each play method checks the global sound or music switch and skips a
 * clip that is already playing rather than restarting it. Card-move sounds draw from pools, so
 * several moves can be heard at once.
 */
package com.welvera.churchill.mediaplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.utils.CardMoveSoundType;

import java.util.ArrayList;

public class SoundPlayer {
	
	private static SoundPlayer instance = null;
	
	private Music musicCardToDeckSound;
	private Music musicCardMoveSound1_1;
	private Music musicCardMoveSound1_2;
	private Music musicCardMoveSound1_3;
	private Music musicCardMoveSound1_4;
	private Music musicCardMoveSound2;
	private Music musicCardMoveSound3;
	/**
	 * Player moves pick at random among three different card-place sounds.
	 */
	private ArrayList<Music> cardMoveSounds;
	/*
	 * Sounds that are played for automatic moves use a different group
	 * of sounds from those used when the player moves a card.
	 */
	private ArrayList<Music> automaticCardMoveSounds;
	private Music musicHintSound; 
	private Music musicUndoSound;
	private Music musicWinSound;
	private Music musicLoseSound;
	private Music musicLoseModalSound;
	private Music musicAutoCompleteSound;
	private Music musicRankPromotionSound;
	private Music musicWeShallNeverSurrenderSound;
	private Music musicNeverGiveInSound;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance and load the clips
	 * once.
	 */
	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}
	
	private SoundPlayer() {
		setPlayer();
	}
	
	/**
	 * Each clip is disposed before its field is replaced, so a repeated call does not keep the old
	 * audio resources allocated.
	 */
	public void setPlayer() {
		if (musicCardToDeckSound != null) {
			musicCardToDeckSound.dispose();
		} 
		musicCardToDeckSound = Gdx.audio.newMusic(Gdx.files.internal("musics/card-fan.aac"));
		setSound(musicCardToDeckSound);
		musicCardToDeckSound.stop();
		
		if (musicCardMoveSound1_1 != null) {
			musicCardMoveSound1_1.dispose();
		} 
		musicCardMoveSound1_1 = Gdx.audio.newMusic(Gdx.files.internal("musics/card-place1.aac"));
		setSound(musicCardMoveSound1_1);
				
		if (musicCardMoveSound1_2 != null) {
			musicCardMoveSound1_2.dispose();
		} 
		// The same file is loaded as four separate Music objects so that
		// playAutomaticCardMoveSound can find an idle copy while the others are still sounding, up
		// to four at once.
		musicCardMoveSound1_2 = Gdx.audio.newMusic(Gdx.files.internal("musics/card-place1.aac"));
		setSound(musicCardMoveSound1_2);
		
		if (musicCardMoveSound1_3 != null) {
			musicCardMoveSound1_3.dispose();
		} 
		musicCardMoveSound1_3 = Gdx.audio.newMusic(Gdx.files.internal("musics/card-place1.aac"));
		setSound(musicCardMoveSound1_3);		
		
		if (musicCardMoveSound1_4 != null) {
			musicCardMoveSound1_4.dispose();
		} 
		musicCardMoveSound1_4 = Gdx.audio.newMusic(Gdx.files.internal("musics/card-place1.aac"));
		setSound(musicCardMoveSound1_4);
		
		if (musicCardMoveSound2 != null) {
			musicCardMoveSound2.dispose();
		} 
		musicCardMoveSound2 = Gdx.audio.newMusic(Gdx.files.internal("musics/card-place2.aac"));
		setSound(musicCardMoveSound2);
		
		if (musicCardMoveSound3 != null) {
			musicCardMoveSound3.dispose();
		} 
		musicCardMoveSound3 = Gdx.audio.newMusic(Gdx.files.internal("musics/card-place3.aac"));
		setSound(musicCardMoveSound3);
		
		/*
		 *  Sounds for cards moved by the player.
		 */
		cardMoveSounds = new ArrayList<Music>();
		// musicCardMoveSound1_1 sits in both pools, so a manual move and an automatic move can
		// each find it busy.
		cardMoveSounds.add(musicCardMoveSound1_1);
		cardMoveSounds.add(musicCardMoveSound2);
		cardMoveSounds.add(musicCardMoveSound3);
		
		/*
		 *  Sounds for cards moved automatically.
		 */
		automaticCardMoveSounds = new ArrayList<Music>();
		automaticCardMoveSounds.add(musicCardMoveSound1_1);
		automaticCardMoveSounds.add(musicCardMoveSound1_2);
		automaticCardMoveSounds.add(musicCardMoveSound1_3);
		automaticCardMoveSounds.add(musicCardMoveSound1_4);
		
		if (musicHintSound != null) {
			musicHintSound.dispose();
		} 
		musicHintSound = Gdx.audio.newMusic(Gdx.files.internal("musics/bomb.aac"));
		setSound(musicHintSound);
		
		if (musicUndoSound != null) {
			musicUndoSound.dispose();
		} 
		musicUndoSound = Gdx.audio.newMusic(Gdx.files.internal("musics/deal-card.aac"));
		setSound(musicUndoSound);
		
		if (musicWinSound != null) {
			musicWinSound.dispose();
		} 
		musicWinSound = Gdx.audio.newMusic(Gdx.files.internal("musics/win.aac"));
		// Unlike the other clips, the win sound loops and keeps playing until stop() is called.
		musicWinSound.setLooping(true);
		
		if (musicLoseSound != null) {
			musicLoseSound.dispose();
		} 
		musicLoseSound = Gdx.audio.newMusic(Gdx.files.internal("musics/lose.aac"));
		setSound(musicLoseSound);
		
		if (musicLoseModalSound != null) {
			musicLoseModalSound.dispose();
		} 
		musicLoseModalSound = Gdx.audio.newMusic(Gdx.files.internal("musics/lose-modal.aac"));
		setSound(musicLoseModalSound);
		
		if (musicAutoCompleteSound != null) {
			musicAutoCompleteSound.dispose();
		} 
		musicAutoCompleteSound = Gdx.audio.newMusic(Gdx.files.internal("musics/autocomplete-modal.aac"));
		setSound(musicAutoCompleteSound);

		if (musicRankPromotionSound != null) {
			musicRankPromotionSound.dispose();
		} 
		musicRankPromotionSound = Gdx.audio.newMusic(Gdx.files.internal("musics/rank-modal.aac"));
		setSound(musicRankPromotionSound);
		
		if (musicWeShallNeverSurrenderSound != null) {
			// A playing instance is left to finish on its own and is disposed when it completes.
			// It is no longer reachable through this field, so stop() cannot end it.
			if (musicWeShallNeverSurrenderSound.isPlaying() == false) {			
				musicWeShallNeverSurrenderSound.dispose();
			} else {
				musicWeShallNeverSurrenderSound.setOnCompletionListener(new Music.OnCompletionListener() {
					@Override
					public void onCompletion(Music music) {
						music.dispose();
					}
				});
			}
		} 
		musicWeShallNeverSurrenderSound = Gdx.audio.newMusic(Gdx.files.internal("musics/weshallneversurrender.aac"));
		setSound(musicWeShallNeverSurrenderSound);

		if (musicNeverGiveInSound != null) {
			musicNeverGiveInSound.dispose();
		} 
		musicNeverGiveInSound = Gdx.audio.newMusic(Gdx.files.internal("musics/nevergivein.aac"));
		setSound(musicNeverGiveInSound);
	}
	
	/**
	 * Every clip except the win sound goes through here, so it plays once and ends.
	 */
	private void setSound(Music sound) {
		sound.setLooping(false);
	}
	
	private void play(Music sound) {
		// A clip that is already playing is left alone rather than restarted, so rapid repeated
		// triggers produce a single sound.
		if (sound != null && !sound.isPlaying()){
			sound.play();	
		}
	}
	
	public void playCardMove(CardMoveSoundType soundType) {
		// Card moves are silent while the card-fan sound plays. MUTE, and any other type, falls to
		// the default branch and plays nothing.
		if (HomeScreen.isSoundOn && !musicCardToDeckSound.isPlaying()){		
			switch (soundType) {
				case MANUAL: playManualCardMoveSound(); break;
				case AUTOMATIC: playAutomaticCardMoveSound(); break;
				default: break;
			}		
		}
	}
	
	/**
	 * Cycle through all of the automatic card move sounds, playing the first
	 * one that is free.
	 */
	private void playAutomaticCardMoveSound() {
		// List order sets the priority: the first idle copy plays, and if all four are busy the
		// move is silent.
		for (Music music : automaticCardMoveSounds) {
			if (!music.isPlaying()) {
				music.play();
				break;
			}
		}
	}
	
	/**
	 * Play one card move sound randomly from the list of sounds that are not playing.
	 */
    private void playManualCardMoveSound() {    	
		java.util.Random rand = new java.util.Random();
		ArrayList<Music> musics = new ArrayList<Music>();
		// Only idle clips are candidates. With none idle nothing plays, and with exactly one idle
		// that clip plays without drawing a random number.
		for (Music music : cardMoveSounds) {
			if (!music.isPlaying()) {
				musics.add(music);
			}
		}
		if (musics.size() == 1) {
			musics.get(0).play();
		}
		if (musics.size() > 1) {
			int sound = rand.nextInt(musics.size());
			musics.get(sound).play();
		}
	}
	
	public void playCardFanSound(){
		if (HomeScreen.isSoundOn && !musicCardToDeckSound.isPlaying()) {
			play(musicCardToDeckSound);
		}
	}	
		
	public void stop() {
		// The card-fan clip is in neither pool and is not stopped here.
		for (Music music : cardMoveSounds) {
			music.stop();
		}
		for (Music music : automaticCardMoveSounds) {
			music.stop();
		}
		musicHintSound.stop();
		musicUndoSound.stop();
		musicWinSound.stop();
		musicLoseSound.stop();
		musicLoseModalSound.stop();
		musicAutoCompleteSound.stop();
		musicRankPromotionSound.stop();
		musicWeShallNeverSurrenderSound.stop();
		musicNeverGiveInSound.stop();
	}
	
	public void playHintSound(){
		if (HomeScreen.isSoundOn) {
			play(musicHintSound);
		}
	}	
	
	public void playUndoSound(){
		if (HomeScreen.isSoundOn) {
			play(musicUndoSound);
		}
	}
	
	public void playWinSound(){
		// The win, lose and speech clips follow the music switch, while the other effects follow
		// the sound switch.
		if (HomeScreen.isMusicOn) {
			play(musicWinSound);	
		}
	}
	
	public void playLoseSound(){
		if (HomeScreen.isMusicOn) {
			play(musicLoseSound);
		}
	}
	
	public void playLoseModalSound(){
		if (HomeScreen.isSoundOn) {
			play(musicLoseModalSound);
		}
	}
	
	public void playAutoCompleteSound(){
		if (HomeScreen.isSoundOn) {
			play(musicAutoCompleteSound);
		}
	}	
	
	public void playRankPromotionSound() {
		if (HomeScreen.isSoundOn) {
			play(musicRankPromotionSound);
		}
	}
	
	public void playWeShallNeverSurrenderSound(){
		if (HomeScreen.isMusicOn) {
			play(musicWeShallNeverSurrenderSound);	
		}
	}
	
	public void playNeverGiveInSound(){
		if (HomeScreen.isMusicOn) {
			play(musicNeverGiveInSound);	
		}
	}
}
