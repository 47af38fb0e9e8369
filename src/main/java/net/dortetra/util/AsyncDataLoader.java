/*
 * Wraps a Callback as an AsyncTask with no parameters, progress or result, so the task does
 * nothing but run the three callback methods in order.
 */
package net.dortetra.util;

import android.os.AsyncTask;

/*
 * 异步加载数据：onPrepare在开始前(UI线程)，onStart在后台线程，onFinish在结束后(UI线程)
 */
public class AsyncDataLoader extends AsyncTask<Void, Void, Void> {

	public static interface Callback {
		void onStart();

		void onPrepare();

		void onFinish();
	}

	private Callback m_Callback;

	public AsyncDataLoader(Callback callback) {
		m_Callback = callback;
	}

	@Override
	protected void onPreExecute() {
		m_Callback.onPrepare();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Work done in onStart runs off the UI thread and must not touch views; onFinish runs only
		// after it returns.
		m_Callback.onStart();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		m_Callback.onFinish();
	}
}
