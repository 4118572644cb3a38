// Stand-in for gdx-video's VideoPlayer: the players made by VideoPlayerCreator have no decoder;
// gdx-video is not available here.
package com.badlogic.gdx.video;

import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;

public interface VideoPlayer {

	interface VideoSizeListener {
		void onVideoSize(float width, float height);
	}

	/**
	 * Starts playing the file, reporting its size to the size listener once known.
	 */
	void play(FileHandle file) throws FileNotFoundException;

	/**
	 * Draws the current frame; false once playback is over.
	 */
	boolean render();

	void setOnVideoSizeListener(VideoSizeListener listener);

	void stop();

	void dispose();
}
