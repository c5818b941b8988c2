/*
 * Runs a caller-supplied OnTask in two steps: onExecute on the background thread, then onCompleted
 * on the UI thread after onExecute has returned. The Integer params are ignored, and a null OnTask
 * makes both steps do nothing.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * 基本AsyncTask
 */
public class CommonAsyncTask extends AsyncTask<Integer, Void, Void> {

	protected OnTask onTask;
	protected Activity activity;

	public CommonAsyncTask(Activity activity, OnTask onTask) {
		super();
		this.activity = activity;
		this.onTask = onTask;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		if (onTask != null) {
			onTask.onExecute();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (onTask != null) {
			onTask.onCompleted();
		}
	}

	/**
	 * onExecute runs off the UI thread, so it must not touch views; results go to the UI from
	 * onCompleted.
	 */
	public interface OnTask {
		public void onExecute();

		public void onCompleted();
	}
}
