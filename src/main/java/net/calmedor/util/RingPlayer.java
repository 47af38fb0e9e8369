/*
 * Streams a ring from its URL with MediaPlayer and shows the position on RingActivity's static
 * seek bar and time label. startStreaming prepares asynchronously; once ready, playback starts and
 * a main-thread Handler refreshes the display each second while playing. Completion stops the
 * refresh and closes the player bar unless interrupt was called. Until preparation ends, the
 * duration falls back to the given time in seconds.
 */
package net.calmedor.util;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import net.calmedor.activity.RingActivity;

/**
 * 在线试听铃声：MediaPlayer 直接播放铃声地址，准备好后开始播放，每秒在主线程刷新
 * RingActivity 的播放时间（ring_time）和进度条（ring_sound_seekbar），播放结束时关闭播放栏。
 */
public class RingPlayer {

	private static final String TAG = "RingPlayer";

	private MediaPlayer m_mediaPlayer;

	/**
	 * Bound to the main looper so the UI updates run on the UI thread whichever thread posts them.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	private boolean m_bPrepared = false;

	/**
	 * Never reset, so after interrupt a later prepare on this instance does not start playback.
	 */
	private boolean m_bInterrupted = false;

	/** 铃声时长（秒），播放器取不到时长时使用 */
	private int m_nTime = 0;

	/** 拖动进度条定位的百分比 0-99 */
	public int curPoint = 0;

	private final Runnable m_progressUpdater = new Runnable() {
		@Override
		public void run() {
			startPlayProgressUpdater();
		}
	};

	public RingPlayer(Context context) {
	}

	/**
	 * 开始在线播放
	 * @param url 铃声地址
	 * @param size 文件大小
	 * @param time 时长（秒）
	 * @param ringid 铃声id
	 */
	public void startStreaming(String url, int size, int time, int ringid) throws IOException {
		m_nTime = time;
		LogUtil.d(TAG, "startStreaming ringid=" + ringid + " size=" + size + " url=" + url);
		m_mediaPlayer = new MediaPlayer();
		m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A player released by interrupt while still preparing must neither start nor
				// schedule updates.
				if (m_bInterrupted) {
					return;
				}
				m_bPrepared = true;
				mp.start();
				startPlayProgressUpdater();
			}
		});
		m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				m_handler.removeCallbacks(m_progressUpdater);
				if (!m_bInterrupted) {
					RingActivity.closeMediaPlayer();
				}
			}
		});
		m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.e(TAG, "播放出错 what=" + what + " extra=" + extra);
				// 返回 false 时会接着调用 onCompletion，关闭播放栏
				return false;
			}
		});
		// Before the stream is ready this shows zero against the given length, e.g. time 30 shows
		// 00:00/00:30.
		showProgress(0, getDuration());
		m_mediaPlayer.setDataSource(url);
		m_mediaPlayer.prepareAsync();
	}

	/**
	 * 停止并释放播放器（换播另一首铃声前调用）
	 */
	public void interrupt() {
		m_bInterrupted = true;
		m_handler.removeCallbacks(m_progressUpdater);
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}

	public MediaPlayer getMediaPlayer() {
		return m_mediaPlayer;
	}

	/**
	 * 定位到 curPoint% 处
	 */
	public void seekMusic() {
		if (m_mediaPlayer == null || !m_bPrepared) {
			return;
		}
		try {
			int duration = getDuration();
			// curPoint 50 on a 30000 ms ring seeks to 15000 ms.
			int position = duration * curPoint / 100;
			m_mediaPlayer.seekTo(position);
			showProgress(position, duration);
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "定位失败:" + e.getMessage());
		}
	}

	/**
	 * 刷新一次进度，播放中则每秒继续刷新
	 */
	public void startPlayProgressUpdater() {
		// Removing first keeps at most one refresh pending, even when both onPrepared and the
		// runnable call in.
		m_handler.removeCallbacks(m_progressUpdater);
		if (m_mediaPlayer == null || !m_bPrepared || m_bInterrupted) {
			return;
		}
		try {
			showProgress(m_mediaPlayer.getCurrentPosition(), getDuration());
			if (m_mediaPlayer.isPlaying()) {
				m_handler.postDelayed(m_progressUpdater, 1000);
			}
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "刷新进度失败:" + e.getMessage());
		}
	}

	/** 时长（毫秒） */
	private int getDuration() {
		int duration = 0;
		if (m_bPrepared && m_mediaPlayer != null) {
			duration = m_mediaPlayer.getDuration();
		}
		if (duration <= 0) {
			duration = m_nTime * 1000;
		}
		return duration;
	}

	private void showProgress(int position, int duration) {
		if (RingActivity.ring_sound_seekbar != null) {
			RingActivity.ring_sound_seekbar.setMax(100);
			// The long cast keeps position times 100 from overflowing int on long streams.
			RingActivity.ring_sound_seekbar.setProgress(duration > 0 ? (int) ((long) position * 100 / duration) : 0);
		}
		if (RingActivity.ring_time != null) {
			RingActivity.ring_time.setText(formatTime(position / 1000) + "/" + formatTime(duration / 1000));
		}
	}

	/** 秒数转成 mm:ss，例如 125 为 "02:05" */
	private static String formatTime(int seconds) {
		// Each digit is written separately to pad to two; past 99 minutes more digits appear, 6000
		// seconds giving 100:00.
		return "" + seconds / 60 / 10 + seconds / 60 % 10 + ":" + seconds % 60 / 10 + seconds % 60 % 10;
	}
}
