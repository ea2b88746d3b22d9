// Stand-in for the Umeng social SDK's async task base: onPreExecute here, doInBackground on a thread, onPostExecute on the main looper.
package com.umeng.socialize.controller.task;

import android.os.Handler;
import android.os.Looper;

abstract class SocializeAsyncTask {
	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	public final void execute() {
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Object result = doInBackground();
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}.start();
	}
}
