package com.sytatra.fireiptv;

import static com.sytatra.fireiptv.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lanmeiiptv.MessageType;
import com.example.lanmeiiptv.SourceManager;
import com.example.lanmeiiptv.model.ChannelGroup;
import com.example.lanmeiiptv.playlist.PlaylistLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of MainActivity with its handler, listeners and popups, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainJobsTest {
    /**
     * Idling after each key lets the handlers for one key run before the next key is sent.
     */
    static void key(View target, int... codes) throws Exception {
        for (int code : codes) {
            long now = SystemClock.uptimeMillis();
            target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    static void later(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    static View win(String name) {
        for (View root : windows()) {
            if (windowName(root).equals(name)) {
                return root;
            }
        }
        // Null when no window of that name is showing.
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View decor(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void startFillsGroupsAndStartsLiveOnce() throws Exception {
        MainActivity a = launch(new Intent());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SplashDialog));
        List<String> names = new ArrayList<>();
        for (ChannelGroup g : a.channelGroups) {
            names.add(g.getName());
        }
        assertEquals(Arrays.asList("全部频道", "央视频道", "卫视频道", "本地频道", "最近播放", "收藏", "自定义频道"), names);
        assertEquals(Arrays.asList(4, 5, 6), Arrays.asList(a.recentIndex, a.favoriteIndex, a.customIndex));
        assertEquals(3, a.channelNumber);
        assertEquals("http://hls1.stream.test/live/cctv5/index.m3u8", path(a));
        a.videoView.setVideoPath("x");
        // Live has already started, so a repeated JSON ready does not replay anything: the path
        // stays "x".
        a.sendMessage(MessageType.MESSAGE_JSON_READY);
        settle();
        assertEquals("x", path(a));
        a.liveStarted = a.jsonReady = false;
        // With the flags cleared, Lua ready alone does not start live; the JSON ready that follows
        // does.
        a.sendMessage(MessageType.MESSAGE_LUA_READY);
        settle();
        assertEquals("x", path(a));
        a.sendMessage(MessageType.MESSAGE_JSON_READY);
        settle();
        assertEquals("http://hls1.stream.test/live/cctv5/index.m3u8", path(a));
        // goto names a group that plays: its first channel; else the saved URL and number
        MainActivity b = launch(new Intent().putExtra("goto", "all"));
        assertEquals(1, b.channelNumber);
        assertEquals("http://hls1.stream.test/live/cctv1/index.m3u8", path(b));
        // Preparing b stores its URL and channel 1, which c then falls back to.
        shadowOf(b.videoView).getOnPreparedListener().onPrepared(null);
        settle();
        MainActivity c = launch(new Intent().putExtra("goto", "fav"));
        assertEquals(1, c.channelNumber);
        assertEquals("http://hls1.stream.test/live/cctv1/index.m3u8", path(c));
    }

    @Test
    public void withoutNetworkOnlyTheErrorDialogShows() throws Exception {
        startServer();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class);
        // Set before setup so that onCreate already finds no active network.
        shadowOf((ConnectivityManager) ctl.get().getSystemService("connectivity")).setActiveNetworkInfo(null);
        MainActivity a = ctl.setup().get();
        Launcher.pass(2000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络无法连接", shadowOf(d).getTitle().toString());
        assertTrue(a.channelGroups.isEmpty());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The click dismissed the dialog, so it is shown again to press the other button.
        d.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }
    @Test
    public void withoutChannelsNothingPlaysAndKeysAndListStillWork() throws Exception {
        startServer();
        // The playlist fetch fails until the property is cleared, which happens after the load
        // attempt has run.
        System.setProperty("standin.fail", "root/blumedia/tv_andryfk.php");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.pass(2000);
        System.clearProperty("standin.fail");
        assertTrue(a.channelGroups.isEmpty());
        key(decor(a), KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("该频道正在维护中...", a.channelNameText.getText().toString());
        // then a playlist without channels: every group is empty
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            // 11 is the byte length of {"live":[]}; the declared length must match what is
            // written.
            ex.sendResponseHeaders(200, 11);
            ex.getResponseBody().write("{\"live\":[]}".getBytes());
            ex.close();
        });
        empty.start();
        new PlaylistLoader(a, "http://127.0.0.1:" + empty.getAddress().getPort() + "/", null, null).run();
        empty.stop(0);
        for (int i = 0; i < 100 && !a.liveStarted; i++) {
            Launcher.pass(100);
        }
        assertTrue(a.liveStarted);
        assertNull(path(a));
        key(decor(a), KeyEvent.KEYCODE_ENTER);
        // With every group empty, ENTER still opens the list, on the custom group.
        assertEquals("自定义频道", text(win("channel-list"), R.id.textview));
        a.popupManager.hideGroupPopup();
        key(decor(a), KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNull(path(a));
    }

    @Test
    public void theUpdateScreenKeepsTheAppAndLeavingOtherwiseEndsIt() throws Exception {
        MainActivity a = launch(new Intent());
        // Launch opens an ACTION_VIEW screen. The pause this causes keeps the app, but a pause
        // after resuming ends it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        Launcher.controller.pause();
        assertFalse(a.isFinishing());
        Launcher.controller.resume().pause();
        assertTrue(a.isFinishing());
    }

    @Test
    public void playingResolvesMovesOnReplaysAndRegisters() throws Exception {
        MainActivity a = launch(new Intent());
        // Channel 003, source 1 of 3.
        assertEquals("003   1/3", text(win("loading"), R.id.loading_text));
        // Each source gets 7 seconds. Then comes source 2 through the local proxy, then source 3
        // resolved to a CDN node, then the maintenance text.
        later(7000);
        assertTrue(path(a).startsWith("http://127.0.0.1:8192/play?url="));
        assertEquals("CCTV-5 体育   2/3", a.channelNameText.getText().toString());
        later(7000);
        assertEquals(2, a.sourceIndex);
        String cdn = "http://cdn[12]\\.stream\\.test/m3u8/cctv5/desc\\.m3u8\\?tag=live"; // the faster node
        assertTrue(path(a), path(a).matches(cdn));
        later(7000);
        assertEquals("该频道正在维护中...", a.channelNameText.getText().toString());
        // An error, a completion and info 701 (buffering start) each replay the current source
        // within 8 seconds.
        for (Runnable fault : new Runnable[] {() -> shadowOf(a.videoView).getOnErrorListener().onError(null, 1, 0),
                () -> shadowOf(a.videoView).getOnCompletionListener().onCompletion(null),
                () -> new InfoListener(a).onInfo(null, 701, 0)}) {
            a.videoView.setVideoPath("x");
            fault.run();
            later(8000);
            assertTrue(path(a), path(a).matches(cdn));
        }
        shadowOf(a.videoView).getOnPreparedListener().onPrepared(null);
        Launcher.pass(1500);
        assertNull(win("loading"));
        assertTrue(a.popupManager.isEpgShowing());
        // The saved URL is the source as listed, not the address it resolved to.
        assertEquals("lmlive://lecdn/live?tag=live&ch=cctv5", a.getSharedPreferences("lm_live", 0).getString("url", ""));
        assertEquals(3, a.getSharedPreferences("lm_live", 0).getInt("channelnum", 0));
    }

    @Test
    public void dpadChangesChannelAndSource() throws Exception {
        MainActivity a = launch(new Intent());
        // DOWN steps from 3 to 2 to 1, then wraps to the last channel; UP from the last wraps back
        // to 1. While loading, keys go to the loading window.
        key(win("loading"), KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, a.channelNumber);
        key(win("loading"), KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(a.totalChannels, a.channelNumber);
        key(decor(a), KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, a.channelNumber);
        assertEquals("http://hls1.stream.test/live/cctv1/index.m3u8", path(a));
        // Source 2 of 2 is an lmget address that resolves to the same HLS path; currentUrl keeps
        // the unresolved one.
        key(decor(a), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("CCTV-1 综合   2/2", a.channelNameText.getText().toString());
        assertEquals("http://hls1.stream.test/live/cctv1/index.m3u8", path(a));
        assertEquals("lmget://lm.stream.test/get/cctv1", a.currentUrl);
        key(win("loading"), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, a.sourceIndex);
    }

    @Test
    public void digitsPlayThatChannel() throws Exception {
        MainActivity a = launch(new Intent());
        // The leading 0 is dropped and "_" waits for more digits; after 3.5 seconds the entry is
        // played.
        key(decor(a), KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals("12_", a.numberText.getText().toString());
        assertEquals(View.VISIBLE, a.numberText.getVisibility());
        Launcher.pass(3500);
        assertEquals(View.GONE, a.numberText.getVisibility());
        assertEquals(12, a.channelNumber);
        assertEquals("http://hls1.stream.test/live/hunanws/index.m3u8", path(a));
        // 99 matches no channel, so channel 12 keeps playing.
        key(decor(a), KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        Launcher.pass(3500);
        assertEquals(12, a.channelNumber);
    }

    @Test
    public void channelList() throws Exception {
        new android.app.Instrumentation().setInTouchMode(false); // a set-top box has no touch screen
        MainActivity a = launch(new Intent());
        key(decor(a), KeyEvent.KEYCODE_ENTER);
        assertTrue(a.popupManager.isGroupShowing());
        View list = win("channel-list");
        ListView lv = list.findViewById(R.id.lvGroup);
        // a tap opens it too; shown now, the list takes the selection (before, detached, the host's
        // phone default of touch mode dropped it)
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 102, 101, 0));
        settle();
        // Index 2 is the playing cctv5 in the first group.
        assertEquals(2, lv.getSelectedItemPosition());
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("央视频道", text(list, R.id.textview));
        list.findViewById(R.id.arrow_left).performClick();
        assertEquals("全部频道", text(list, R.id.textview));
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("卫视频道", text(list, R.id.textview));
        assertEquals(2, lv.getSelectedItemPosition());
        // DOWN on the last of the group's three channels wraps to the first.
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, lv.getSelectedItemPosition());
        lv.performItemClick(null, 0, 0);
        settle();
        assertFalse(a.popupManager.isGroupShowing());
        // Item 0 of that group is hunanws, channel 12.
        assertEquals(12, a.channelNumber);
        assertEquals("http://hls1.stream.test/live/hunanws/index.m3u8", path(a));
        key(decor(a), KeyEvent.KEYCODE_SPACE);
        key(win("channel-list"), KeyEvent.KEYCODE_BACK);
        assertFalse(a.popupManager.isGroupShowing());
        key(decor(a), KeyEvent.KEYCODE_ENTER);
        // An idle list closes itself within 20 seconds.
        later(20000);
        assertFalse(a.popupManager.isGroupShowing());
    }

    @Test
    public void epgBarAfterAChannelStarts() throws Exception {
        MainActivity a = launch(new Intent());
        // UP moves to channel 004. The EPG bar shows after 2 seconds and is gone 6 seconds later.
        key(decor(a), KeyEvent.KEYCODE_DPAD_UP);
        Launcher.pass(2000);
        View epg = win("epg");
        assertEquals("004", text(epg, R.id.channelnum));
        assertEquals("CCTV-13 新闻", text(epg, R.id.channelname));
        assertTrue(text(epg, R.id.prechannel).matches("当前节目:   \\d\\d:\\d\\d (午夜新闻|朝闻天下|新闻30分)"));
        assertTrue(text(epg, R.id.nextchannel).matches("下个节目:   \\d\\d:\\d\\d (朝闻天下|新闻30分|午夜新闻)"));
        later(6000);
        assertFalse(a.popupManager.isEpgShowing());
    }

    @Test
    public void keysAAndBOpenFavouritesAndRecent() throws Exception {
        startServer();
        SourceManager sm = new SourceManager(RuntimeEnvironment.getApplication());
        sm.saveSource("zjws", "0");
        // Set before launch, together with the saved recent zjws, so both groups are filled at
        // start.
        MainActivity.favorites = new ArrayList<>(Arrays.asList("dfws"));
        sm.close();
        MainActivity a = launch(new Intent());
        key(decor(a), KeyEvent.KEYCODE_A);
        View list = win("channel-list");
        assertEquals("收藏", text(list, R.id.textview));
        assertEquals("东方卫视", text(((ListView) list.findViewById(R.id.lvGroup)).getChildAt(0), R.id.groupItem));
        key(decor(a), KeyEvent.KEYCODE_B);
        assertEquals("最近播放", text(list, R.id.textview));
        assertEquals("浙江卫视", text(((ListView) list.findViewById(R.id.lvGroup)).getChildAt(0), R.id.groupItem));
    }

    @Test
    public void backShowsTheExitPopup() throws Exception {
        MainActivity a = launch(new Intent());
        a.popupManager.hideEpgPopup();
        key(decor(a), KeyEvent.KEYCODE_BACK);
        assertTrue(a.exitPopup.isShowing());
        a.exitPopup.getContentView().findViewById(R.id.btn_prompt_negative).performClick();
        assertFalse(a.exitPopup.isShowing());
        key(decor(a), KeyEvent.KEYCODE_BACK);
        // Left alone, the exit popup closes within 25 seconds.
        later(25000);
        assertFalse(a.exitPopup.isShowing());
        key(decor(a), KeyEvent.KEYCODE_BACK);
        a.exitPopup.getContentView().findViewById(R.id.btn_prompt_positive).performClick();
        assertTrue(a.isFinishing());
    }
}
