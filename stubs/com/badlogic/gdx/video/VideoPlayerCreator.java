// Stand-in for gdx-video's VideoPlayerCreator: makes a player without a decoder (no device video
// renderer is rebuilt here). It accepts an existing file, reports a 1280x720 size and plays for
// the length that the MP4 file's header gives, drawing nothing, until stopped. gdx-video is not
// available here.
package com.badlogic.gdx.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

public final class VideoPlayerCreator {

	/**
	 * Every file reports this size, where gdx-video reports the video's own dimensions.
	 */
	private static final float WIDTH = 1280;
	private static final float HEIGHT = 720;

	private VideoPlayerCreator() {
	}

	/**
	 * The viewport is ignored; gdx-video's player decodes the file and draws its frames into this
	 * viewport.
	 */
	public static VideoPlayer createVideoPlayer(Viewport viewport) {
		return new NoDecoderPlayer();
	}

	private static final class NoDecoderPlayer implements VideoPlayer {

		private VideoSizeListener sizeListener;
		private float secondsLeft;

		@Override
		public void play(FileHandle file) throws FileNotFoundException {
			if (!file.exists())
				throw new FileNotFoundException("Video not found: " + file.path());
			secondsLeft = length(file.readBytes());
			if (sizeListener != null)
				sizeListener.onVideoSize(WIDTH, HEIGHT);
		}

		/**
		 * The movie header box ("mvhd", version 0) holds the time scale and the duration in its
		 * units; a file without one has no length.
		 */
		private static float length(byte[] mp4) {
			for (int i = 4; i + 24 <= mp4.length; i++) {
				if (mp4[i] == 'm' && mp4[i + 1] == 'v' && mp4[i + 2] == 'h' && mp4[i + 3] == 'd') {
					ByteBuffer box = ByteBuffer.wrap(mp4);
					int timeScale = box.getInt(i + 16);
					long duration = box.getInt(i + 20) & 0xffffffffL;
					return timeScale == 0 ? 0 : (float) duration / timeScale;
				}
			}
			return 0;
		}

		/**
		 * Nothing is drawn; true while the video's length has not yet passed.
		 */
		@Override
		public boolean render() {
			secondsLeft -= Gdx.graphics.getDeltaTime();
			return secondsLeft > 0;
		}

		@Override
		public void setOnVideoSizeListener(VideoSizeListener listener) {
			sizeListener = listener;
		}

		@Override
		public void stop() {
			secondsLeft = 0;
		}

		@Override
		public void dispose() {
			sizeListener = null;
		}
	}
}
