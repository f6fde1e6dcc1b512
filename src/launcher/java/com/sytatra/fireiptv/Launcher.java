package com.sytatra.fireiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dorsavo.common.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The app's host: Robolectric stands in for the set-top box. It starts the stand-in server, points
 * the app at it by settings, launches MainActivity on a 1280x720 landscape screen, waits for live
 * playback, then plays the keys of -Dkeys="..." and prints one state line a step.
 * Run: mvn -q test -Dtest=Launcher -Dkeys="DPAD_UP 5 WAIT:4 PREPARED MENU"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    static StandInServer server;

    /**
     * Starts the stand-in once, points the proxy setting at it and writes the config ini that
     * points the app at it; UrlConfig, already loaded by an earlier run, reads it again.
     */
    public static StandInServer startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        writeConfig(new File(Environment.getExternalStorageDirectory(), ".acme_server_cfg.ini"));
        writeConfig(new File(UrlConfig.configFilePath));
        Method reload = UrlConfig.class.getDeclaredMethod("loadConfig");
        reload.setAccessible(true);
        reload.invoke(null);
        return server;
    }

    static void writeConfig(File ini) throws Exception {
        ini.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ini)) {
            out.write(("[cfg]\nhttproot=" + server.root() + "\n").getBytes("UTF-8"));
        }
    }

    /** Launches MainActivity and runs it until live playback has started and the splash closed. */
    public static MainActivity launch(Intent intent) throws Exception {
        startServer();
        new Instrumentation().setInTouchMode(false); // a set-top box has no touch screen
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && (path(activity) == null || activity.splashDialog.isShowing()); i++) {
            pass(100);
        }
        return activity;
    }

    /** Lets ms pass for the app's threads and for the main looper's clock. */
    public static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the app's threads finish their work without moving the clock. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays one step: a key name, WAIT:n, or PREPARED, ERROR, COMPLETION from the media device. */
    public static void step(MainActivity activity, String step) throws Exception {
        if (step.startsWith("WAIT:")) {
            pass(Long.parseLong(step.substring(5)) * 1000);
            return;
        }
        if (step.equals("PREPARED")) {
            shadowOf(activity.videoView).getOnPreparedListener().onPrepared(null);
        } else if (step.equals("ERROR")) {
            shadowOf(activity.videoView).getOnErrorListener().onError(null, 1, 0);
        } else if (step.equals("COMPLETION")) {
            shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        } else {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            long now = SystemClock.uptimeMillis();
            focusedWindow().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            shadowOf(Looper.getMainLooper()).idle();
            focusedWindow().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        }
        settle();
    }

    static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** The topmost window that takes keys gets them, as on the device. */
    static View focusedWindow() {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) shown.get(i).getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return shown.get(i);
            }
        }
        return shown.get(0);
    }

    static String path(MainActivity activity) {
        return shadowOf(activity.videoView).getVideoPath();
    }

    static String windowName(View root) {
        int[] marks = {R.id.splashBg, R.id.loading_layout, R.id.lvGroup, R.id.channelnum, R.id.ratio,
                R.id.btn_prompt_positive, R.id.tv_serv_ip, R.id.mSurfaceView1};
        String[] names = {"splash", "loading", "channel-list", "epg", "menu", "exit", "remote", "main"};
        for (int i = 0; i < marks.length; i++) {
            if (root.findViewById(marks[i]) != null) {
                return names[i];
            }
        }
        return "dialog";
    }

    /** One line: group, channel number and caption, the VideoView's path and the windows shown. */
    public static String state(MainActivity activity) {
        StringBuilder sb = new StringBuilder();
        String group = activity.groupIndex >= 0 && activity.groupIndex < activity.channelGroups.size()
                ? activity.channelGroups.get(activity.groupIndex).getName() : "-";
        sb.append("group=").append(activity.groupIndex).append(' ').append(group)
                .append(" channel=").append(activity.channelNumber)
                .append(" caption=\"").append(activity.channelNameText.getText())
                .append("\" path=").append(path(activity)).append(" windows=");
        StringJoiner names = new StringJoiner(",");
        for (View root : windows()) {
            String name = windowName(root);
            if (name.equals("dialog")) {
                TextView message = root.findViewById(android.R.id.message);
                name = message != null ? "dialog(" + message.getText() + ")" : name;
            }
            names.add(name);
        }
        return sb.append(names).toString();
    }

    /** Draws the main window and the topmost popup or dialog over it into a PNG. */
    public static void screenshot(File file) throws Exception {
        List<View> shown = windows();
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        shown.get(0).draw(canvas);
        if (shown.size() > 1) {
            View top = shown.get(shown.size() - 1);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) top.getLayoutParams();
            canvas.save();
            if (lp.gravity == Gravity.CENTER) {
                canvas.translate((1280 - top.getWidth()) / 2f, (720 - top.getHeight()) / 2f);
            } else {
                canvas.translate(lp.x, lp.y);
            }
            top.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = launch(new Intent());
        System.out.println("START " + state(activity));
        String keys = System.getProperty("keys", "").trim();
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            step(activity, key);
            System.out.println(key + " " + state(activity));
        }
        File png = new File(System.getProperty("screen", "target/screen.png"));
        screenshot(png);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
