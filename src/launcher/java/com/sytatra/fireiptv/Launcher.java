package com.sytatra.fireiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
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
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The app's host: Robolectric stands in for the set-top box. It starts the stand-in server, points
 * the app at it by settings, launches MainActivity on a 1280x720 landscape screen, waits for live
 * playback, then plays the keys of -Dkeys="..." and prints one state line a step.
 * Run: mvn -q test -Dtest=Launcher -Dkeys="DPAD_UP 5 WAIT:4 PREPARED MENU"
 * -Dnetwork=off starts it on a box without network; -Dgoto=KEY puts the goto extra on the start intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Kept between steps so that RESTART can close this activity and launch again with the same
     * intent.
     */
    static StandInServer server;
    static ActivityController<MainActivity> controller;
    static Intent startIntent;

    /**
     * Starts the stand-in once, points the proxy setting at it and writes the config ini that
     * points the app at it; UrlConfig, already loaded by an earlier run, reads it again.
     */
    public static StandInServer startServer() throws Exception {
        // The server is started only once per run; RESTART calls launch again, which comes back
        // here and reuses it.
        if (server == null) {
            server = StandInServer.start();
        }
        // The app's HTTP goes through HttpURLConnection, so these JVM proxy settings send its
        // requests to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        // The same httproot is written to both ini files, so either path the app reads points at
        // the server.
        writeConfig(new File(Environment.getExternalStorageDirectory(), ".acme_server_cfg.ini"));
        writeConfig(new File(UrlConfig.configFilePath));
        // loadConfig is called with a null receiver, so it has to stay static.
        Method reload = UrlConfig.class.getDeclaredMethod("loadConfig");
        reload.setAccessible(true);
        reload.invoke(null);
        return server;
    }

    static void writeConfig(File ini) throws Exception {
        ini.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ini)) {
            // Gives the file "[cfg]" then "httproot=" and the server's root.
            out.write(("[cfg]\nhttproot=" + server.root() + "\n").getBytes("UTF-8"));
        }
    }

    /**
     * Launches MainActivity and runs it until live playback has started and the splash closed; on a
     * box without network (-Dnetwork=off) it does not wait.
     */
    public static MainActivity launch(Intent intent) throws Exception {
        startServer();
        new Instrumentation().setInTouchMode(false); // a set-top box has no touch screen
        startIntent = intent;
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        boolean network = !"off".equals(System.getProperty("network"));
        if (!network) {
            // This has to come before setup(), so that onCreate already sees no active network.
            shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        MainActivity activity = controller.setup().get();
        // Waits at most 300 × 100 ms = 30 s. It ends once the VideoView has a path and the splash
        // is closed. With the network off the body never runs.
        for (int i = 0; network && i < 300 && (path(activity) == null || activity.splashDialog.isShowing()); i++) {
            pass(100);
        }
        return activity;
    }

    /** Lets ms pass for the app's threads and for the main looper's clock. */
    public static void pass(long ms) throws InterruptedException {
        // Works in 50 ms slices, so ms is rounded up: 120 passes as 150. The real sleep lets
        // background threads run, and idleFor moves the looper clock by the same amount.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the app's threads finish their work without moving the clock. */
    public static void settle() throws InterruptedException {
        // Gives 30 × 50 ms = 1.5 s of real time; idle() runs only the tasks already due.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Plays one step: a key name, WAIT:n, PREPARED, ERROR, COMPLETION from the media device, or
     * RESTART: the app is closed as the box closes it and started again, its files and settings
     * kept. Returns the activity that later steps go to.
     */
    public static MainActivity step(MainActivity activity, String step) throws Exception {
        if (step.startsWith("WAIT:")) {
            // "WAIT:4" becomes 4000 ms, which is 80 slices.
            pass(Long.parseLong(step.substring(5)) * 1000);
            return activity;
        }
        if (step.equals("RESTART")) {
            controller.pause().stop().destroy();
            for (View root : windows()) { // the app's process ends, and its windows with it
                WindowManagerGlobal.getInstance().removeView(root, true);
            }
            // Files and settings are kept, and the same server and intent are used again.
            return launch(startIntent);
        }
        if (step.equals("PREPARED")) {
            // The player argument is null, so listeners must not use it.
            shadowOf(activity.videoView).getOnPreparedListener().onPrepared(null);
        } else if (step.equals("ERROR")) {
            // what=1 and extra=0, the same for every ERROR step.
            shadowOf(activity.videoView).getOnErrorListener().onError(null, 1, 0);
        } else if (step.equals("COMPLETION")) {
            shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        } else {
            // "DPAD_UP" gives KEYCODE_DPAD_UP, and "5" gives KEYCODE_5.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            long now = SystemClock.uptimeMillis();
            focusedWindow().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The window is looked up again because the key down may have opened or closed a
            // window.
            focusedWindow().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        }
        // Lets threads started by the key finish before the state line is read.
        settle();
        return activity;
    }

    /**
     * Only attached, visible windows. The result is never empty while the activity is shown.
     */
    static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        // an activity's own window lies below the other windows of the app
        shown.sort(Comparator.comparing(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        // The sort is stable and false orders before true. So the activity window comes first and
        // the others keep their order of adding, with the last one on top.
        return shown;
    }

    /**
     * The topmost window that takes keys gets them, and the window focus while the others lose
     * it, as on the device; keys then go through the platform's input path, focus moves included.
     */
    static View focusedWindow() {
        List<View> shown = windows();
        // The fallback is the activity window; index 0 is never checked for FLAG_NOT_FOCUSABLE.
        View focused = shown.get(0);
        for (int i = shown.size() - 1; i > 0; i--) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) shown.get(i).getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = shown.get(i);
                break;
            }
        }
        for (View root : shown) {
            // Only windows whose focus changes are told, so windows with no change get no extra
            // callbacks.
            if (root.hasWindowFocus() != (root == focused)) {
                root.getViewRootImpl().windowFocusChanged(root == focused);
            }
        }
        // Runs the focus callbacks before a key is dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        return focused;
    }

    static String path(MainActivity activity) {
        return shadowOf(activity.videoView).getVideoPath();
    }

    static String windowName(View root) {
        // The first match wins, so the order matters: "main" comes last because the main window's
        // mark is checked after the others. marks and names must keep the same length and order.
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

    /**
     * One line: group, channel number and caption, the VideoView's path, the windows shown, the
     * focused view of the window that takes keys (its resource name, else its class), and whether
     * the app has closed itself or started another screen (which on the box closes it too).
     */
    public static String state(MainActivity activity) {
        StringBuilder sb = new StringBuilder();
        // A groupIndex out of range prints "-" instead of throwing.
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
                // A dialog that has a message shows its text, e.g. dialog(Exit?).
                name = message != null ? "dialog(" + message.getText() + ")" : name;
            }
            names.add(name);
        }
        // This also moves window focus, just as a key would.
        View focus = focusedWindow().findFocus();
        String focusName = focus == null ? "-" : focus.getId() == View.NO_ID ? focus.getClass().getSimpleName()
                : focus.getResources().getResourceEntryName(focus.getId());
        sb.append(names).append(" focus=").append(focusName);
        // Taking the next started intent consumes it, so each started screen is reported once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return sb.append(activity.isFinishing() ? " finished" : "")
                .append(started != null ? " started=" + started.getAction() : "").toString();
    }

    /** Draws the main window and the topmost popup or dialog over it into a PNG. */
    public static void screenshot(File file) throws Exception {
        List<View> shown = windows();
        // 1280×720 px matches the w1280dp-h720dp mdpi qualifiers, where 1 dp is 1 px.
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        shown.get(0).draw(canvas);
        if (shown.size() > 1) {
            View top = shown.get(shown.size() - 1);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) top.getLayoutParams();
            canvas.save();
            if (lp.gravity == Gravity.CENTER) {
                // A centred 400×300 window is drawn at (440, 210).
                canvas.translate((1280 - top.getWidth()) / 2f, (720 - top.getHeight()) / 2f);
            } else {
                // With any other gravity, x and y are taken as offsets from the top-left.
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
        // The goto extra is null when -Dgoto is not given.
        MainActivity activity = launch(new Intent().putExtra("goto", System.getProperty("goto")));
        System.out.println("START " + state(activity));
        String keys = System.getProperty("keys", "").trim();
        // An empty -Dkeys runs no steps. Steps are split on any run of whitespace.
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            activity = step(activity, key);
            System.out.println(key + " " + state(activity));
        }
        // Defaults to target/screen.png; -Dscreen overrides it.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        screenshot(png);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
