package com.example.lanmeiiptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.lanmeiiptv.model.Channel;
import com.example.lanmeiiptv.remote.RemoteInstDialog;
import com.sytatra.fireiptv.Launcher;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** One test per job of the option menu, each from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuJobsTest {
	ActivityController<MainActivity> c;
	MainActivity a;
	PopupWindow p;

	void start() throws Exception {
		// other tests point the proxy setting at stand-ins of their own
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + Launcher.startServer().port());
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		// Waits at most 300 passes for a video path and for the splash dialog to close, so each
		// test starts from a playing channel.
		for (int i = 0; i < 300 && (path() == null || ((android.app.Dialog) ReflectionHelpers.getField(a, "splashDialog")).isShowing()); i++) Launcher.pass(100);
	}

	/**
	 * The new activity sees only what was stored, so anything asserted after a restart must have
	 * been persisted.
	 */
	void restart() throws Exception {
		c.pause().stop().destroy();
		start();
	}

	String path() {
		return shadowOf((android.widget.VideoView) a.findViewById(R.id.mSurfaceView1)).getVideoPath();
	}

	static void key(View target, int code) throws Exception {
		long now = SystemClock.uptimeMillis();
		target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
		Launcher.settle();
	}

	/** Presses MENU on the activity; returns the menu's popup. */
	PopupWindow menu() throws Exception {
		key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
		return p = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "optionMenu"), "menuPopup");
	}

	/** Gives the menu item id the focus and presses the key in the menu's window. */
	View press(int id, int code) throws Exception {
		// The key goes to the popup's root, so it reaches whichever item has the focus; that is
		// why the focus is set first.
		View v = p.getContentView().findViewById(id);
		v.requestFocus();
		key(p.getContentView().getRootView(), code);
		return v;
	}

	Channel ch(int group, int index) {
		return a.channelGroups.get(group).getChannels().get(index);
	}

	@Test
	public void menuKeyOpensMenuAndMenuOrTwentySecondsClosesIt() throws Exception {
		start();
		menu();
		assertTrue(p.isShowing() && p.getContentView() instanceof OptionMenuLayout);
		// 60% of the 1280x720 screen gives 768x432.
		assertEquals(768 + "x" + 432, p.getWidth() + "x" + p.getHeight());
		key(p.getContentView().getRootView(), KeyEvent.KEYCODE_MENU);
		assertFalse(p.isShowing());
		menu();
		// The menu closes at 20 seconds and not before: it is still up at 19 and gone one second
		// later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(p.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(p.isShowing());
	}

	@Test
	public void ratioResizesTheVideoView() throws Exception {
		start();
		menu();
		View video = a.findViewById(R.id.mSurfaceView1);
		String sizes = "";
		for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT}) {
			press(R.id.ratio, code);
			sizes += video.getLayoutParams().width + "x" + video.getLayoutParams().height + " ";
		}
		// full screen, 4:3, 16:9 and, wrapping round, full screen again
		assertEquals("1280x720 959x720 1280x720 1280x720 ", sizes);
		assertEquals(2, a.ratio);
	}

	@Test
	public void sourcePickerPlaysThePickedSource() throws Exception {
		start();
		assertEquals(3, ch(a.groupIndex, a.channelIndex).urlList.size());
		menu();
		press(R.id.video_source, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, a.sourceIndex);
		// source 2 of 3 is an lmpx:// address, which is played through the local proxy
		assertTrue(path(), path().startsWith("http://127.0.0.1:8192/play?url="));
	}

	@Test
	public void favouriteTogglesCopiesRenumbersAndSurvivesRestart() throws Exception {
		start();
		// A custom channel numbered 016 makes the renumbering visible. Each favourite added ahead
		// of the custom group pushes it up by one, from 016 to 017 to 018.
		a.channelGroups.get(a.customIndex).getChannels().add(new Channel("x", "x", "", "", "x", "", "016", false, -1));
		Channel cctv5 = ch(a.groupIndex, a.channelIndex);
		menu();
		View fav = press(R.id.fav, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(R.drawable.icon_faved, shadowOf(((android.widget.ImageView) fav).getDrawable()).getCreatedFromResId());
		// lit while it has the focus, plain once the focus moves on
		assertNotNull(fav.getBackground().getCurrent());
		p.getContentView().findViewById(R.id.remote_btn).requestFocus();
		assertNull(fav.getBackground().getCurrent());
		Channel copy = ch(a.favoriteIndex, 0);
		// The copy is numbered 16 and keeps the original's number, 3, as its position.
		assertEquals("cctv5 16 3 017 17", copy.pinyin + " " + copy.number + " " + copy.position + " "
				+ ch(a.customIndex, 0).number + " " + a.totalChannels);
		assertTrue(cctv5.favorite);
		// removed from inside the favourites group: the original is unflagged and selected
		key(p.getContentView().getRootView(), KeyEvent.KEYCODE_MENU);
		// Pointing the selection at the copy makes the next click remove it from inside the
		// favourites group.
		a.groupIndex = a.favoriteIndex;
		a.channelIndex = 0;
		menu();
		fav.performClick();
		assertEquals(R.drawable.icon_unfav, shadowOf(((android.widget.ImageView) fav).getDrawable()).getCreatedFromResId());
		assertFalse(cctv5.favorite);
		// Favourites are empty, the custom channel is back at 016, and channel 3, the original, is
		// selected.
		assertEquals("0 016 3", a.channelGroups.get(a.favoriteIndex).getChannels().size() + " " + ch(a.customIndex, 0).number + " " + a.channelNumber);
		fav.performClick();
		// Re-adds cctv5, then also marks the channel at index 3, cctv13, as a favourite.
		a.channelIndex = 3;
		fav.performClick();
		// a second favourite is numbered after the last one
		assertEquals("cctv13 17 018 18", ch(a.favoriteIndex, 1).pinyin + " " + ch(a.favoriteIndex, 1).number + " "
				+ ch(a.customIndex, 0).number + " " + a.totalChannels);
		restart();
		// After the restart the favourites come back in the order they were added, and cctv5 in
		// group 1 is still flagged.
		assertEquals("cctv5 cctv13 true", ch(a.favoriteIndex, 0).pinyin + " " + ch(a.favoriteIndex, 1).pinyin + " " + ch(1, 2).favorite);
		key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_A);
		assertTrue(a.popupManager.isGroupShowing());
		assertEquals(a.favoriteIndex, a.popupManager.currentIndex);
	}

	@Test
	public void preparedChannelIsRecentAfterRestart() throws Exception {
		start();
		String played = ch(a.groupIndex, a.channelIndex).pinyin;
		Launcher.step(a, "PREPARED");
		restart();
		assertEquals(played, ch(a.recentIndex, 0).pinyin);
		key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_B);
		assertTrue(a.popupManager.isGroupShowing());
		assertEquals(a.recentIndex, a.popupManager.currentIndex);
	}

	@Test
	public void autobootIsStoredAsZeroOrOneAndShownAgain() throws Exception {
		start();
		menu();
		String stored = "";
		for (int i = 0; i < 3; i++) {
			press(R.id.autoboot, KeyEvent.KEYCODE_DPAD_RIGHT);
			// Reading -1 would mean nothing was stored.
			stored += PreferenceManager.getDefaultSharedPreferences(a).getInt("autoboot", -1);
		}
		// Three presses give 1, 0, 1: the setting flips between its two values.
		assertEquals("101", stored);
		key(p.getContentView().getRootView(), KeyEvent.KEYCODE_MENU);
		menu();
		ViewGroup autoboot = p.getContentView().findViewById(R.id.autoboot);
		// Reopening the menu shows the label of the stored value 1.
		assertEquals(a.getResources().getStringArray(R.array.autoboot)[1], ((TextView) autoboot.getChildAt(1)).getText());
	}

	@Test
	public void remoteButtonClosesMenuAndOpensRemoteDialog() throws Exception {
		start();
		menu();
		p.getContentView().findViewById(R.id.remote_btn).performClick();
		Launcher.settle();
		assertFalse(p.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof RemoteInstDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void recentListPutsTheLastSavedFirst() {
		SourceManager m = new SourceManager(org.robolectric.RuntimeEnvironment.getApplication());
		m.saveSource("a", "0");
		m.saveSource("b", "1");
		m.saveSource("a", "2");
		// Saving "a" again moves it to the front without a duplicate, so a, b, a gives [a, b].
		assertEquals(Arrays.asList("a", "b"), m.getRecentList());
	}
}
