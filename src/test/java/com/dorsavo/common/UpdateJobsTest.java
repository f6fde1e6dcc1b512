package com.dorsavo.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/**
 * Each test runs the update, notice and log jobs against a freshly started server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	StandInServer s;
	Activity a = Robolectric.setupActivity(Activity.class);
	File apk = new File(Environment.getExternalStorageDirectory(), "fireiptv.apk");

	@Before
	public void start() throws Exception {
		s = StandInServer.startForApp(Environment.getExternalStorageDirectory());
		// The config is pointed at external storage and loaded before any job runs.
		UrlConfig.configFilePath = Environment.getExternalStorageDirectory() + "/.acme_server_cfg.ini";
		UrlConfig.loadConfig();
	}

	@After
	public void stop() {
		s.stop();
	}

	// Runs the main looper until the condition holds (10 s at most).
	static void await(BooleanSupplier c) throws Exception {
		boolean ok = false;
		// The condition is tested before each idle, so one that already holds returns without
		// waiting; 200 rounds of 50 ms make the 10 s.
		for (int i = 0; i < 200 && !(ok = c.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(ok);
	}

	Intent installer() throws Exception {
		Intent[] i = new Intent[1];
		// The installer is the next started activity: a package-archive view of the downloaded
		// file.
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		assertEquals(apk.getPath(), i[0].getData().getPath());
		// The file must hold the served package, which contains the text "placeholder package".
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("placeholder package"));
		return i[0];
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		List<Integer> progress = new CopyOnWriteArrayList<>();
		new UpdateChecker(a, new Handler()).setCallback(progress::add);
		installer();
		// The last progress reported must be 100.
		assertEquals(100, (int) progress.get(progress.size() - 1));
		// the installed version itself starts nothing
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		new UpdateChecker(a, new Handler(), 0).checkUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedDownloadOffersRetryAndForceExit() throws Exception {
		apk.mkdirs(); // the package cannot be written
		new UpdateChecker(a, new Handler());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The directory is removed before the retry so the second download can write the file.
		apk.delete();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		installer();
		// A retry must leave the process alive; only the negative button kills it, once the looper
		// has run.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noticeShowsUntilConfirmed() throws Exception {
		new AppController(a);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("FireIPTV 公告", d.getTitle().toString());
		assertEquals("欢迎使用 FireIPTV", d.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming saves the notice file; after that, a fresh controller shows no notice.
		File saved = new File(a.getFilesDir(), "app_notice.ini");
		await(saved::isFile);
		// Clearing the latest dialog lets the check see whether a new one appears.
		ShadowAlertDialog.reset();
		new AppController(a).refresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void delayedLogLineIsWritten() throws Exception {
		// Passes only if the INFO line under tag "update" appears within await's 10 s.
		new UpdateChecker(a, new Handler(), 2);
		await(() -> ShadowLog.getLogsForTag("update").stream().anyMatch(l -> l.type == Log.INFO
				&& l.msg.equals(a.getPackageName() + " started")));
	}
}
