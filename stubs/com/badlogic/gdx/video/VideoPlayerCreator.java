// Stand-in for gdx-video's VideoPlayerCreator: makes a player without a decoder (no device video
// renderer is rebuilt here). It accepts an existing file, reports a 1280x720 size and ends
// playback at the first render, so a video screen moves on at once. gdx-video is not available
// here.
package com.badlogic.gdx.video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.FileNotFoundException;

public final class VideoPlayerCreator {

	private static final float WIDTH = 1280;
	private static final float HEIGHT = 720;

	private VideoPlayerCreator() {
	}

	public static VideoPlayer createVideoPlayer(Viewport viewport) {
		return new NoDecoderPlayer();
	}

	private static final class NoDecoderPlayer implements VideoPlayer {

		private VideoSizeListener sizeListener;

		@Override
		public void play(FileHandle file) throws FileNotFoundException {
			if (!file.exists())
				throw new FileNotFoundException("Video not found: " + file.path());
			if (sizeListener != null)
				sizeListener.onVideoSize(WIDTH, HEIGHT);
		}

		/**
		 * Without a decoder there is never a frame to draw, so playback is always over.
		 */
		@Override
		public boolean render() {
			return false;
		}

		@Override
		public void setOnVideoSizeListener(VideoSizeListener listener) {
			sizeListener = listener;
		}

		@Override
		public void stop() {
		}

		@Override
		public void dispose() {
			sizeListener = null;
		}
	}
}
