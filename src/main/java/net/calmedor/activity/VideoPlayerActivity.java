/*
 * Reads the video name, URL and id from the intent's bundle, starts playback in a VideoView with a
 * MediaController, and sends one play count to the server in a background task. The static
 * hadAddCount flag links launches: once a count succeeds, later launches skip it until the flag is
 * reset elsewhere.
 */
package net.calmedor.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.VideoDao;
import net.calmedor.util.LogUtil;

/**
 * Plays CHOOSE_URL of the "bundle" extra in landscape, with the video name on top. The play is counted on the
 * server once while hadAddCount is false; the starters reset it before each full video.
 */
public class VideoPlayerActivity extends BaseActivity {
	private static final String TAG = "VideoPlayerActivity";

	/**
	 * Set to true only after addVideoPlayTimes returns without throwing, so a failed count is
	 * tried again on the next launch.
	 */
	public static boolean hadAddCount = false;

	private VideoView m_VideoView;
	private int m_nVideoid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the orientation setting is already in place while the
		// base class sets up.
		setM_bLockScreenVertical(false);// 横屏播放
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		// Without a bundle extra getBundleExtra returns null and the next line throws; a missing
		// videoid reads as 0.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String videoName = bundle.getString("videoName");
		String url = bundle.getString("CHOOSE_URL");
		m_nVideoid = bundle.getInt("videoid");
		LogUtil.d(TAG, "videoid=" + m_nVideoid + " url=" + url);

		((TextView) findViewById(R.id.media_title)).setText(videoName);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_VideoView = (VideoView) findViewById(R.id.vv);
		m_VideoView.setMediaController(new MediaController(this));
		m_VideoView.setVideoURI(Uri.parse(url));
		m_VideoView.requestFocus();
		m_VideoView.start();

		if (!hadAddCount) {
			new AddPlayCountTask().execute();
		}
	}

	/**
	 * 统计视频播放次数
	 */
	private class AddPlayCountTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("videoid", m_nVideoid);
			try {
				VideoDao.addVideoPlayTimes(param);
				hadAddCount = true;
			} catch (Exception e) {
				LogUtil.e(TAG, "e=" + e);
			}
			return null;
		}
	}
}
