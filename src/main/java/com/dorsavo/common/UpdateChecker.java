package com.dorsavo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The first constructor checks for and downloads an update. The second only logs, after a delay.
 */
public class UpdateChecker {
	private Context context;
	private Handler handler;
	private ProgressCallback callback;
	private String packageUrl;
	private String mode;
	private String message;
	private File packageFile;
	private boolean downloaded;
	int delayMs;
	String logTag;
	String logMessage;

	public UpdateChecker(Context ctx, Handler h) {
		this.context = ctx;
		this.handler = h;
		// The check starts at once, so a callback set after the constructor gets only the progress
		// reported after that call.
		new Thread(new CheckUpdateTask(this)).start();
	}

	public UpdateChecker(Context ctx, Handler h, int n) {
		this.context = ctx;
		this.handler = h;
		// Seconds to milliseconds, e.g. 5 becomes 5000.
		this.delayMs = n * 1000;
		this.logTag = "update";
		this.logMessage = ctx.getPackageName() + " started";
		new Thread(new DelayedLogTask(this)).start();
	}

	public void setCallback(ProgressCallback callback) {
		this.callback = callback;
	}

	final String getExitMode() {
		return mode;
	}

	// On the thread: reads the update info and downloads a newer version.
	final void checkUpdate() {
		try {
			String data = HttpClient.fetchText(UrlConfig.getUrl("media/update.ini"));
			if (data == null)
				return;
			IniParser ini = new IniParser();
			ini.loadStream(new ByteArrayInputStream(data.getBytes("UTF-8")));
			// The version must be an integer. A missing or non-numeric value throws, and the
			// update is skipped.
			int servVer = Integer.parseInt(ini.getValue("update", "version").trim());
			int localVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			Log.v("update", "servVer " + servVer + " localVer " + localVer);
			// Only a strictly higher server version is downloaded.
			if (servVer <= localVer)
				return;
			packageUrl = UrlConfig.getUrl(ini.getValue("update", "url").trim());
			mode = ini.getValue("update", "mode");
			message = ini.getValue("update", "message");
			// The file is named after the url's last path part, e.g. ".../app-2.apk" gives
			// app-2.apk in external storage.
			packageFile = new File(Environment.getExternalStorageDirectory(), packageUrl.substring(packageUrl.lastIndexOf('/') + 1));
			download();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// On a thread: downloads the package, then has the handler install it (or offer a retry).
	final void download() {
		downloaded = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(packageUrl).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// This is -1 when the length is unknown, and progress then stays 0.
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(packageFile);
				byte[] buffer = new byte[4096];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// This is computed in long so it can't overflow, e.g. 2048 of 8192 bytes gives
					// 25.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Reported only when the percent changes, so at most 101 times.
					if (percent != last && callback != null)
						callback.onProgress(percent);
					last = percent;
				}
				out.close();
				in.close();
				downloaded = true;
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted after a failure too, so that a failed download leads to the retry dialog.
		handler.post(new InstallTask(this));
	}

	// On the handler: starts the package installer, or after a failed download offers Retry and Exit/Cancel.
	final void install() {
		if (!downloaded) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("下载更新失败");
			builder.setMessage(message);
			builder.setPositiveButton("重试", new RetryClickListener(this));
			// Under "force" the negative button exits; otherwise it only cancels.
			if ("force".equals(mode))
				builder.setNegativeButton("退出", new ExitClickListener(this));
			else
				builder.setNegativeButton("取消", new CancelClickListener(this));
			builder.show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(packageFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	final void retry() {
		new Thread(new DownloadTask(this)).start();
	}

	final void log(String tag, String message, String level, Throwable extra) {
		// Any other level logs at info.
		if (level.equals("error"))
			Log.e(tag, message, extra);
		else if (level.equals("warn"))
			Log.w(tag, message, extra);
		else if (level.equals("debug"))
			Log.d(tag, message, extra);
		else if (level.equals("verbose"))
			Log.v(tag, message, extra);
		else
			Log.i(tag, message, extra);
	}
}
