/*
 * Plays one resource through an Android MediaPlayer that is rebuilt on each start and released on
 * stop or finish. create stores the context and resource id, so it must run before start, and
 * setLooping only takes effect at the next start. Three flags track released, paused and playing
 * state. On completion the player is stopped before the optional listener is told.
 */
package net.calmedor.util;

import android.content.Context;
import android.media.MediaPlayer;

public class MyMediaPlayer {
	Context context;
	int resid;
	boolean looping;
	private boolean bIsReleased = false;
	private boolean bIsPaused = false;
	private boolean bIsPlaying = false;
	public CompletionListener listener = null;

	MediaPlayer player;

	public void create(Context context, int resid) {
		this.context = context;
		this.resid = resid;
	}

	public void setLooping(boolean enable) {
		looping = enable;
	}

	public void start() {
		try {
			// A start while already playing keeps the current player running and does not create a
			// second one.
			if (!bIsPlaying) {
				bIsPlaying = true;
				player = MediaPlayer.create(context, resid);
				bIsReleased = false;
				player.setLooping(looping);
				player.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				stop();
				if (listener != null) {
					listener.onCompletion();
				}

			}
		});

	}

	synchronized public void stop() {
		if (player != null && bIsPlaying) {
			if (!bIsReleased) {
				player.stop();
				player.release();
				bIsReleased = true;
			}
			bIsPlaying = false;
			bIsPaused = false;
		}

	}

	public void pause() {
		if (player != null && !bIsReleased) {
			// Each call toggles, so the first call pauses and the next resumes the same player.
			if (!bIsPaused) {
				player.pause();
				bIsPaused = true;
				bIsPlaying = true;
			} else if (bIsPaused) {
				player.start();
				bIsPaused = false;
			}
		}

	}

	public void finish() {
		if (player != null && !bIsReleased) {
			player.stop();
			player.release();
			bIsReleased = true;
		}
		bIsPlaying = false;
	}

	public boolean isPlaying() {
		return bIsPlaying;
	}

	public boolean isPause() {
		return bIsPaused;
	}

	public boolean isReleased() {
		return bIsReleased;
	}

	public static interface CompletionListener {
		void onCompletion();

	}

}
