/*
 * Timer task that keeps the loading dialog on screen for a number of seconds. onPreExecute shows
 * the dialog, doInBackground sleeps for the first argument's seconds, and both completion and
 * cancellation hide it.
 */
package com.example.lanmeiiptv;

import android.os.AsyncTask;

public class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

	final LoadingDialog owner;

	public LoadingTask(LoadingDialog loadingdialog) {
		super();
		owner = loadingdialog;
	}

	protected Integer sleepSeconds(Integer[] seconds) {
		// Example: an argument of 3 sleeps for 3000 ms.
		long i = seconds[0].intValue() * 1000;
		try {
			Thread.sleep(i);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		return null;
	}

	protected void finishTask(Integer integer) {
		owner.hide();
		super.onPostExecute(integer);
	}

	@Override
	protected Integer doInBackground(Integer[] seconds) {
		return sleepSeconds(seconds);
	}

	@Override
	protected void onCancelled() {
		owner.hide();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer integer) {
		finishTask(integer);
	}

	@Override
	protected void onPreExecute() {
		owner.show();
		super.onPreExecute();
	}
}
