/*
 * Full-screen landscape live TV player: it builds channel groups from a downloaded playlist, plays
 * one channel at a time in a VideoView, and lets remote keys and touches step channels, switch
 * sources, type channel numbers and open popups. The position is held in three linked fields:
 * channelNumber counts from 1 across all groups in order, and groupIndex and channelIndex point at
 * the same channel, recomputed from the number by subtracting group sizes. Channel and source
 * changes set currentUrl and post MESSAGE_PLAY_1 through sendMessage to the handler; playUrl is
 * what hands a URL to the VideoView. The last URL and number are saved in the lm_live preferences
 * and read back by restoreLastChannel, and onPause finishes the activity unless an update is
 * pending.
 */
package com.sytatra.fireiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavo.common.ProgressCallback;
import com.dorsavo.common.AppController;
import com.dorsavo.common.Base91Codec;
import com.dorsavo.common.UrlConfig;
import com.dorsavo.common.UpdateChecker;
import com.dorsavo.common.live.LuaParser;
import com.dorsavo.common.province.ProvinceFetcher;
import com.example.lanmeiiptv.ChannelPopupManager;
import com.example.lanmeiiptv.LoadingDialog;
import com.example.lanmeiiptv.MessageType;
import com.example.lanmeiiptv.OptionMenuPopup;
import com.example.lanmeiiptv.SourceManager;
import com.example.lanmeiiptv.model.Channel;
import com.example.lanmeiiptv.model.ChannelGroup;
import com.example.lanmeiiptv.remote.ChannelListExporter;
import com.example.lanmeiiptv.playlist.PlaylistLoader;
import com.letv.pp.service.CdeService;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Folder on external storage for user files: readDiyList reads diy.txt from it and
     * exportChannelList writes live.txt into it.
     */
    public static String dataDir = Environment.getExternalStorageDirectory() + "/fireIptvDiy/";
    /**
     * Only a starting value; onCreate replaces it with the playlist address built from UrlConfig
     * and the saved province before the playlist thread starts.
     */
    private static String playlistUrl = "http://www.baidu.com";
    public static CdeService cdeService = null;
    /**
     * Static so helper classes can reach it; it holds the saved source per channel key plus the
     * favorite and recent lists, and onDestroy closes it.
     */
    public static SourceManager sourceManager = null;
    private static final String iconDir = Environment.getExternalStorageDirectory() + "/download_icon/";
    String currentUrl;
    private View exitView;
    private ImageView adView;
    Runnable hideEpgTask = new HideEpgRunnable(this);
    private long lastKeyTime = 0L;
    Runnable hideChannelListTask = new HideChanListRunnable(this);
    OptionMenuPopup optionMenu = null;
    public ChannelPopupManager popupManager = null;
    TextView numberText;
    SplashDialog splashDialog;
    public TextView channelNameText;
    TextView progressText;

    public Bitmap favIcon;
    public int totalChannels = 0;
    boolean notifyChannel = true;

    /**
     * Every message from sendMessage goes to this handler, carrying its MessageType ordinal in
     * arg1.
     */
    Handler handler = new MessageHandler(this);
    /**
     * Filled by the playlist loader; the favorite, recent and custom groups sit in it at
     * favoriteIndex, recentIndex and customIndex.
     */
    public List<ChannelGroup> channelGroups;
    boolean luaReady = false;
    boolean jsonReady = false;
    boolean liveStarted = false;
    public int favoriteIndex = 0;
    public int recentIndex = 0;
    public int customIndex = 0;
    public static List<String> favorites = new ArrayList<>();
    private LuaParser luaParser;
    private UpdateChecker updateChecker;
    PopupWindow exitPopup = null;
    private Runnable dismissExitTask = new DismissDialogRunnable(this);
    private ProgressCallback progressCallback = new DownloadProgressCallback(this);
    private Runnable playNextChannelTask = new PlayNextChannelRunnable(this);
    public boolean exiting = false;
    /**
     * Counts source switches since the last channel change; switchSource gives up with a
     * maintenance message once it reaches the channel's source count.
     */
    int switchCount = 0;
    VideoView videoView;
    View anchorView;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private float upX;
    private float upY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Picture shape used by applyLayout: 0 fits 16:9, 1 fits 4:3, 2 fills the screen; loaded from
     * the default preferences key "ratio".
     */
    public int ratio = 0;
    public String channelKey = null;
    public String savedUrl = null;
    /**
     * -1 means no channel chosen yet; switchChannel and registerSource test for it before indexing
     * a group.
     */
    public int groupIndex = -1;
    public int channelIndex = -1;
    /**
     * 1-based number across all groups; a value of 6 with groups of 3 and 5 channels maps to group
     * 1, index 2.
     */
    public int channelNumber = 1;
    public int sourceIndex = 0;
    /**
     * Unlike groupIndex, this one stays 0 until a source is switched, so the first URL of a
     * channel is always played first.
     */
    public int counter = 0;
    private SharedPreferences prefs;
    public int mode = 0;
    public int flags = 0;
    String gotoUrl = null;
    /**
     * Set by the first digit key, while later digits append to numberInput; playByIdTask, started
     * on its own thread, consumes the typed number.
     */
    boolean numberInputActive = false;
    int numberInput = 1;
    AddressParseThread addressThread = null;
    private boolean serviceWanted = false;
    boolean serviceBound = false;
    LetvService letvService = null;
    private ServiceConnection serviceConnection = new MainServiceConnection(this);
    boolean updatePending = false;
    private String pendingAddr = null;
    private Runnable playByIdTask = new PlayChannelByIdRunnable(this);
    boolean resumed = false;
    boolean paused = false;
    boolean stopped = false;
    /**
     * Synchronized so two parse threads cannot run the LuaParser or clear pendingAddr at once. An
     * interrupted caller gets null back. For other input the Lua parser returns a four-character
     * tag followed by the real URL: "cntv", and "letv" once letvService is bound, return the raw
     * address unchanged for those handlers, and any failure inside the try returns the address as
     * it came in.
     */
    synchronized String parseAddress(String addr) {
        if (Thread.currentThread().isInterrupted()) {
            Log.w("main", "ParseAddr Interrupt 1 ");
            addr = null;
        } else {
            // A bound service means any address still waiting for it no longer needs to be held.
            if (pendingAddr != null && letvService != null) {
                pendingAddr = null;
            }
            try {
                // These addresses skip the Lua parser; the text after "&ch=" is the stream id that
                // StreamUrlResolver turns into a playable URL.
                if (addr.startsWith("lmlive://lecdn")) {
                    String streamId = addr.substring(addr.indexOf("&ch=") + 4);
                    StreamUrlResolver resolver = new StreamUrlResolver();
                    resolver.setActivity(this);
                    return resolver.resolveAddress(this, streamId, "");
                } else {
                    String parsedAddr = luaParser.parseAddr(addr);
                    // substring(0, 4) throws on a result shorter than four characters, which the
                    // catch below turns into a return of the original address.
                    String prefix = parsedAddr.substring(0, 4);
                    String parsedUrl = parsedAddr.substring(4);
                    if (prefix.equals("cntv") || (prefix.equals("letv") && letvService != null)) {
                        return addr;
                    }
                    // 含@@的地址交给本地代理播放
                    if (parsedUrl.indexOf("@@") != -1) {
                        // The parsed URL is Base91-encoded and then URL-encoded so it survives as
                        // one query parameter to the proxy on port 8192.
                        addr = "http://127.0.0.1:8192/play?url=" + URLEncoder.encode(new Base91Codec().encodeString(parsedUrl), "UTF-8");
                    } else {
                        addr = parsedUrl;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!addr.startsWith("pa://") && addr.indexOf("tek/le_andr") != -1) {
                }
            }
        }
        return addr;
    }


    private Runnable playChannelPeriodicallyTask = new PeriodicPlayChannelRunnable(this);
    Runnable playNextTask = new PlayNextRunnable(this);
    Runnable playAgainTask = new PlayAgainRunnable(this);
    LoadingDialog loadingDialog = null;
    /**
     * op 1 steps to the next channel, op 0 to the previous one, and any other value
     * (playChannelNumber passes 2) keeps channelNumber as already set. The stepping only adjusts
     * channelNumber; the loop after it recomputes groupIndex and channelIndex from that number,
     * picks source 0 and posts the play message. A number beyond all group sizes matches no group
     * and nothing is played.
     */
    void switchChannel(final int op) {
        // Any pending retry for the old channel is cancelled so it cannot replace the channel
        // about to be played.
        handler.removeCallbacks(playNextTask);
        handler.removeCallbacks(playAgainTask);
        switchCount = 0;
        if (op == 0) {
            // Stepping back from channel 1 wraps to the last channel of the last non-empty group,
            // scanning groups backwards from the end.
            if (channelNumber <= 1) {
                groupIndex = channelGroups.size() - 1;
                for (int i = 0; i < channelGroups.size(); i++) {
                    if (channelGroups.get(groupIndex).getChannels().size() > 0) {
                        channelIndex = channelGroups.get(groupIndex).getChannels().size() - 1;
                        channelNumber = Integer.parseInt(channelGroups.get(groupIndex).getChannels().get(channelIndex).number);
                        break;
                    }
                    groupIndex--;
                }

            } else {
                channelNumber--;
                channelIndex--;
            }
        } else if (op == 1) {
            // Stepping forward from a group's last channel, or before any channel was chosen, wraps
            // through the groups, back to 0 after the last one, to the first channel of the next
            // non-empty group.
            if (groupIndex < 0 || channelIndex >= channelGroups.get(groupIndex).getChannels().size() - 1) {
                for (int i = 0; i < channelGroups.size(); i++) {
                    groupIndex++;
                    if (groupIndex >= channelGroups.size()) {
                        groupIndex = 0;
                    }
                    if (channelGroups.get(groupIndex).getChannels().size() > 0) {
                        channelIndex = 0;
                        channelNumber = Integer.parseInt(channelGroups.get(groupIndex).getChannels().get(channelIndex).number);
                        break;
                    }
                }
            } else {
                channelIndex++;
                channelNumber++;
            }
        }
        // Walks the groups subtracting sizes: with group sizes 3 and 5 and number 6, group 0
        // leaves 3, which fits group 1 at index 2. Groups with a null channel list are skipped
        // without subtracting.
        int temp = channelNumber; // 保存频道编号到temp
        if (channelGroups != null) {
            for (int i = 0; i < channelGroups.size(); i++) {
                if (channelGroups.get(i).getChannels() != null) {
                    if (temp <= channelGroups.get(i).getChannels().size()) {
                        channelIndex = temp - 1;
                        groupIndex = i;
                        // Only visible groups record channelKey and the saved source; the
                        // favorite-style groups outside this check just take source 0.
                        if (channelGroups.get(groupIndex).isVisible()) {
                            channelKey = channelGroups.get(groupIndex).getChannels().get(temp - 1).pinyin;
                            currentUrl = channelGroups.get(groupIndex).getChannels().get(temp - 1).urlList.getUrl(0);
                            sourceIndex = 0;
                            if (currentUrl == null) {
                                currentUrl = channelGroups.get(groupIndex).getChannels().get(temp - 1).urlList.getUrl(0);
                                sourceIndex = 0;
                                sourceManager.saveSource(channelKey, "0");
                            }
                        } else {
                            currentUrl = channelGroups.get(groupIndex).getChannels().get(temp - 1).urlList.getUrl(0);
                            sourceIndex = 0;
                        }
                        // Shows "name   source/total", e.g. "name   1/3" for the first of three
                        // sources.
                        channelNameText.setText(channelGroups.get(groupIndex).getChannels().get(temp - 1).channelName + "   " + (sourceIndex + 1) + "/" + channelGroups.get(groupIndex).getChannels().get(temp - 1).urlList.size());
                        sendMessage(MessageType.MESSAGE_PLAY_1, true);
                        return;
                    } else {
                        temp -= channelGroups.get(i).getChannels().size();
                    }
                }
            }
        }

    }
    /**
     * Rejects numbers outside 1..totalChannels before anything changes, so typed numbers that are
     * too large leave the current channel playing.
     */
    void playChannelNumber(final int number) {
        if (number > 0 && number <= totalChannels) {
            setChannelNumber(number);
            switchChannel(2);
        }
    }

    public void playUrl(String url) {
        if (url != null) {
            videoView.setVideoPath(url);
            // Posted 7000 ms after the path is set; switchChannel and hideEpg remove it, as does
            // any channel change through switchChannel.
            handler.postDelayed(playNextTask, 7000L);
            Log.w("main", "playNext after 7 sec ");
            if (notifyChannel) popupManager.loadEpg(groupIndex, channelIndex);
        } else {
            Toast.makeText(this, "没有片源,请换别的源...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same size-subtraction mapping as in switchChannel, but it only sets fields and plays
     * nothing. If number exceeds the total, groupIndex keeps its old value, and a number of 0 or
     * less leaves channelIndex equal to that number.
     */
    private void setChannelNumber(int number) {
        channelNumber = number;
        if (channelGroups != null) {
            for (int i = 0; i < channelGroups.size(); i++) {
                if (channelGroups.get(i).getChannels() != null) {
                    if (number <= channelGroups.get(i).getChannels().size()) {
                        groupIndex = i;
                        break;
                    } else {
                        number -= channelGroups.get(i).getChannels().size();
                    }
                }
            }
        }
        channelIndex = number > 0 ? number - 1 : number;
    }
    /**
     * Plays a stored URL without touching groupIndex or channelIndex, which restoreLastChannel
     * sets afterwards.
     */
    private void playSource(String url) {
        currentUrl = url;
        switchCount = 0;
        sendMessage(MessageType.MESSAGE_PLAY_1, true);
    }
    final void exportChannelList() {
        ChannelListExporter exporter = new ChannelListExporter(this);
        // Writes the numbered channel list as live.txt into dataDir, using totalChannels as the
        // count.
        exporter.export(dataDir, "live.txt", totalChannels);
    }
    /**
     * A null URL is ignored; otherwise the URL and the current channelNumber are stored together
     * so restoreLastChannel can rebuild both, with apply writing in the background.
     */
    final void saveUrl(String url) {
        if (url != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("url", url);
            editor.putInt("channelnum", channelNumber);
            editor.apply();
        }
    }
    /**
     * A copy of the library in app_datas is loaded first when present; loadLibrary for "linkshell"
     * runs in either case.
     */
    private void loadLinkShell() {
        String filePath = "/data/data/" + getPackageName() + "/app_datas/liblinkshell.so";
        if (new File(filePath).exists()) {
            System.load(filePath);
        }
        System.loadLibrary("linkshell");
    }
    /**
     * One LoadingDialog is created lazily and reused; each call only changes its text and shows it
     * again.
     */
    final void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setText(message);
        loadingDialog.showFor(0);
    }


    private void setupEmpty() {
    }
    /**
     * With no saved URL it falls back to playFirstChannel. Otherwise the saved URL plays at once
     * and the saved number is mapped to group and channel indices the same way switchChannel does;
     * without any groups both indices become 0.
     */
    final void restoreLastChannel() {
        Log.e("main", "geturl");
        savedUrl = prefs.getString("url", "");
        channelNumber = prefs.getInt("channelnum", 1);
        if (savedUrl.equals("")) {
            playFirstChannel();
        } else {
            playSource(savedUrl);
            int temp = channelNumber;
            if (channelGroups != null) {
                for (int i = 0; i < channelGroups.size(); i++) {
                    if (channelGroups.get(i).getChannels() != null) {
                        if (temp <= channelGroups.get(i).getChannels().size()) {
                            channelIndex = temp - 1;
                            groupIndex = i;
                            return;
                        } else {
                            temp -= channelGroups.get(i).getChannels().size();
                        }
                    }
                }
            } else {
                groupIndex = 0;
                channelIndex = 0;
            }

        }
    }
    /**
     * Starts on the third channel of the first group when that group has more than two channels,
     * and otherwise on its first channel; an empty first group plays nothing.
     */
    private void playFirstChannel() {
        if (channelGroups != null && channelGroups.size() > 0) {
            if (channelGroups.get(0).getChannels() != null && channelGroups.get(0).getChannels().size() > 2) {
                currentUrl = channelGroups.get(0).getChannels().get(2).urlList.getUrl(0);
                sourceIndex = 0;
                groupIndex = 0;
                channelIndex = 2;
                channelNumber = Integer.parseInt(channelGroups.get(0).getChannels().get(2).number);
                channelNameText.setText(channelGroups.get(0).getChannels().get(2).number + "   " + (sourceIndex + 1) + "/" + channelGroups.get(0).getChannels().get(2).urlList.size());
                sendMessage(MessageType.MESSAGE_PLAY_1, true);
                Log.w("main", "send MESSAGE_PLAY 1");
            } else if (channelGroups.get(0).getChannels().size() > 0) {
                currentUrl = channelGroups.get(0).getChannels().get(0).urlList.getUrl(0);
                sourceIndex = 0;
                groupIndex = 0;
                channelIndex = 0;
                channelNumber = Integer.parseInt(channelGroups.get(0).getChannels().get(0).number);
                channelNameText.setText(channelGroups.get(0).getChannels().get(0).number + "   " + (sourceIndex + 1) + "/" + channelGroups.get(0).getChannels().get(0).urlList.size());
                sendMessage(MessageType.MESSAGE_PLAY_1, true);
                Log.w("main", "send MESSAGE_PLAY 2");
            }

        }
    }

    /**
     * Each call restarts the 20-second timer that hides the menu, so it stays open while the user
     * keeps using it.
     */
    public void showOptionMenu() {
        optionMenu.showMenu(new View(this));
        handler.removeCallbacks(hideOptionMenuTask);
        handler.postDelayed(hideOptionMenuTask, 20000L); // 20秒之後將其關閉
    }
    Runnable hideOptionMenuTask = new HideOptionMenuRunnable(this);
    /**
     * Reads from the default preferences, not from the lm_live file in prefs, and applies the
     * layout at once; videoView and the screen size must already be set.
     */
    private void loadRatio() {
        ratio = PreferenceManager.getDefaultSharedPreferences(this).getInt("ratio", 0);
        applyLayout();
    }
    final void closeLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Restarts a 20-second timer; calling it on each interaction keeps the list open.
     */
    public void scheduleHideChannelList() {
        handler.removeCallbacks(hideChannelListTask);
        handler.postDelayed(hideChannelListTask, 20000L);
    }

    /**
     * op 1 moves to the next source and op 0 to the previous one, both wrapping around; other
     * values replay the current source. switchCount rises on every call, so with 3 sources a key
     * press (which resets it to 0) proceeds, and calls without a reset proceed twice more before
     * the maintenance text shows. A channel with one source always shows that text, since 1 < 1
     * fails. Invalid indices also show it.
     */
    public void switchSource(final int op) {
        Log.w("main", "channelTpeyIndex " + groupIndex + " " + channelIndex);
        if (channelGroups != null && groupIndex >= 0 && groupIndex < channelGroups.size() && channelIndex >= 0 && channelIndex < channelGroups.get(groupIndex).getChannels().size()) {
            channelKey = channelGroups.get(groupIndex).getChannels().get(channelIndex).pinyin;
            switchCount++;
            if (switchCount < channelGroups.get(groupIndex).getChannels().get(channelIndex).urlList.size()) {
                if (op == 1) {
                    Log.w("main 1", " " + groupIndex + " " + channelIndex + " " + sourceIndex);
                    sourceIndex++;
                    if (sourceIndex >= channelGroups.get(groupIndex).getChannels().get(channelIndex).urlList.size()) {
                        sourceIndex = 0;
                    }
                } else if (op == 0) {
                    Log.w("main 0", " " + groupIndex + " " + channelIndex + " " + sourceIndex);
                    sourceIndex--;
                    if (sourceIndex < 0) {
                        sourceIndex = channelGroups.get(groupIndex).getChannels().get(channelIndex).urlList.size() - 1;
                    }
                }
                Log.w("main", " " + groupIndex + " " + channelIndex + " " + sourceIndex + ":" + channelGroups.get(groupIndex).getChannels().get(channelIndex).urlList.size());
                currentUrl = channelGroups.get(groupIndex).getChannels().get(channelIndex).urlList.getUrl(sourceIndex);
                // The choice is remembered per channel key only for visible groups and only while
                // the source manager is not locked.
                if (channelGroups.get(groupIndex).isVisible() && !sourceManager.isLocked()) {
                    sourceManager.saveSource(channelKey, "" + sourceIndex);
                }
                channelNameText.setText(channelGroups.get(groupIndex).getChannels().get(channelIndex).channelName + "   " + (sourceIndex + 1) + "/" + channelGroups.get(groupIndex).getChannels().get(channelIndex).urlList.size());
                sendMessage(MessageType.MESSAGE_PLAY_1, true);
                Log.w("main", "in play_nextsource ");
            } else {
                channelNameText.setText("该频道正在维护中...");
                sendMessage(MessageType.MESSAGE_SHOW_CHAN_NAME);
            }
        } else {
            channelNameText.setText("该频道正在维护中...");
            sendMessage(MessageType.MESSAGE_SHOW_CHAN_NAME);
            return;
        }
    }

    public void sendMessage(MessageType type) {
        sendMessage(type, null);
    }
    /**
     * what is always 0; the type travels as its ordinal in arg1 and obj carries any extra value,
     * such as true for MESSAGE_PLAY_1.
     */
    public void sendMessage(MessageType type, Object obj) {
        Message message = handler.obtainMessage();
        message.what = 0;
        message.arg1 = type.ordinal();
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * A connecting network also counts as available.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }



    /**
     * Matches groups by key and stops at the first match; it returns true only when that group has
     * a channel to play, and then plays its first channel from source 0.
     */
    public boolean playByName(String name) {
        Log.e("main", name);
        boolean result = false;
        for (int i = 0; i < channelGroups.size(); i++) {
            if (channelGroups.get(i).getKey().equals(name)) {
                Log.e("main", " " + i);
                if (channelGroups.get(i) != null) {
                    if (channelGroups.get(i).getChannels().size() > 0) {
                        currentUrl = channelGroups.get(i).getChannels().get(0).urlList.getUrl(0);
                        sourceIndex = 0;
                        groupIndex = i;
                        channelIndex = 0;
                        channelNumber = Integer.parseInt(channelGroups.get(i).getChannels().get(0).number);
                        channelNameText.setText(channelGroups.get(i).getChannels().get(0).number + "   " + (sourceIndex + 1) + "/" + channelGroups.get(i).getChannels().get(0).urlList.size());
                        sendMessage(MessageType.MESSAGE_PLAY_1, true);
                        Log.e("main", "postMessage MESSAGE_PLAY");
                        result = true;
                    }

                }
                break;
            }
        }
        return result;
    }
    /**
     * Restarts a 6-second timer for hiding the EPG popup.
     */
    public void scheduleHideEpg() {
        handler.removeCallbacks(hideEpgTask);
        handler.postDelayed(hideEpgTask, 6000L);
    }

    /**
     * Saves the URL that played, and for a visible group, while the source manager is not locked,
     * the source that played it (none while no group is chosen).
     */
    final void registerSource(String url) {
        saveUrl(url);
        if (groupIndex >= 0 && channelGroups.get(groupIndex).isVisible() && !sourceManager.isLocked()) {
            sourceManager.saveSource(channelGroups.get(groupIndex).getChannels().get(channelIndex).pinyin, "" + sourceIndex);
        }
    }

    final void updateChannelInfo() {
        popupManager.loadEpg(groupIndex, channelIndex);
    }

    /**
     * Refills the custom group from diy.txt in dataDir, one "name,url" a line with '#' between
     * several urls, numbered after the other channels, then exports the numbered list.
     */
    public void readDiyList() {
        // base is the count of all non-custom channels, so re-reading the file replaces the custom
        // numbers instead of adding to them.
        List<Channel> diy = channelGroups.get(customIndex).getChannels();
        int base = totalChannels - diy.size();
        diy.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataDir + "diy.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Lines with no comma, or with the comma first (no name), are skipped.
                if (comma <= 0) {
                    continue;
                }
                Channel channel = new Channel();
                channel.channelName = line.substring(0, comma).trim();
                channel.pinyin = channel.channelName;
                int number = base + diy.size() + 1;
                // Pads to three digits: 7 becomes "007", 42 becomes "042", 120 stays "120".
                channel.number = number < 10 ? "00" + number : number < 100 ? "0" + number : "" + number;
                channel.urlList.setParts(line.substring(comma + 1).trim().split("#"));
                diy.add(channel);
            }
            reader.close();
        } catch (IOException e) {
            // A missing or unreadable file leaves the custom group empty; the total and export
            // below still run.
            Log.w("main", "no diy list");
        }
        totalChannels = base + diy.size();
        exportChannelList();
    }

    /**
     * Only stores the value; applyLayout must be called for the video size to change.
     */
    public void setRatio(int ratioIn) {
        ratio = ratioIn;
    }//设置播放画面的大小

    /**
     * The negative button opens the network settings through NetworkSettingsListener and the
     * positive one is handled by ExitDialogClickListener.
     */
    public void showNetworkError(final Context context) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("网络无法连接").setMessage("无法连接到Internet, 请检查你的网络配置是否正确! ").setNegativeButton("设置网络", new NetworkSettingsListener(this,context)).setPositiveButton("稍后再试", new ExitDialogClickListener(this)).create().show();
    }
    /**
     * Same as playSource but public, for callers outside this class that have a ready URL.
     */
    public void setHttpUrl(String url) {
        currentUrl = url;
        switchCount = 0;
        sendMessage(MessageType.MESSAGE_PLAY_1, true);
        Log.w("main", "send MESSAGE_PLAY SetHttp");
    }


    /**
     * Fits the largest box of the chosen shape into the screen, letterboxing on the other axis.
     * For 1920x1200 and ratio 0, 1200 > 1080 so the size is 1920x1080; for 1280x720 the test fails
     * and the width is (int)(720 * 1.7778) = 1280. Ratio values other than 0, 1 and 2 keep the
     * previous size.
     */
    public void applyLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        if (ratio == 0) {
            if (screenHeight > screenWidth * 0.5625) {
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth * 0.5625);
            } else {
                layoutParams.width = (int) (screenHeight * 1.7778);
                layoutParams.height = screenHeight;
            }
        } else if (ratio == 1) {
            if (screenHeight > screenWidth * 0.75) {
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth * 0.75);
            } else {
                layoutParams.width = (int) (screenHeight * 1.3333);
                layoutParams.height = screenHeight;
            }
        }else if (ratio == 2){
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
        }
        videoView.setLayoutParams(layoutParams);
    }

    public void hideEpg() {
        // Pending retries are cancelled before the EPG is hidden, so no retry runs after it.
        handler.removeCallbacks(playNextTask);
        handler.removeCallbacks(playAgainTask);
        sendMessage(MessageType.MESSAGE_HIDE_EPG);
    }

    public void hideOptionMenu() {
        handler.removeCallbacks(hideOptionMenuTask);
        optionMenu.hideMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("main", "onCreate");
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        splashDialog = new SplashDialog(this);
        splashDialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size is read before the popups and loadRatio, which all size themselves from it.
        screenWidth = dm.widthPixels; // 屏幕宽度
        screenHeight = dm.heightPixels; // 屏幕高度
        setContentView(R.layout.activity_main);
        // The listener is told when the Lua parser is ready; parseAddress depends on that parser.
        luaParser = new LuaParser(this, new LuaReadyListener(this));
        channelGroups = new ArrayList<>();
        adView = (ImageView) findViewById(R.id.iv_ad);
        videoView = (VideoView) findViewById(R.id.mSurfaceView1);
        videoView.setOnPreparedListener(new PreparedListener(this));
        videoView.setOnErrorListener(new ErrorListener(this));
        videoView.setOnInfoListener(new InfoListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        progressText = (TextView) findViewById(R.id.progress);
        channelNameText = (TextView) findViewById(R.id.channelname);
        numberText = (TextView) findViewById(R.id.numberkey);
        // Must follow findViewById for videoView, because applyLayout changes its layout
        // parameters.
        loadRatio();
        exiting = false;

        popupManager = new ChannelPopupManager(this, screenWidth, screenHeight);
        // channelGroups and popupManager are created before this thread starts.
        new Thread(new WaitForReadyRunnable(this)).start();
        optionMenu = new OptionMenuPopup(this, screenWidth, screenHeight);
        anchorView = new View(this);
        sourceManager = new SourceManager(this);
        // Must be set before the network branch, which reads the province from these preferences.
        prefs = getSharedPreferences("lm_live", MODE_PRIVATE);

        if (isNetworkAvailable(this)) {
            Log.e("net conn ", "okok ");
            ProvinceFetcher fetcher = new ProvinceFetcher();

            // The query asks for the letv7 and cntv sources and adds the province loaded from
            // prefs, so the server can return a regional list.
            playlistUrl = UrlConfig.getUrl("blumedia/tv_andryfk.php") + "?letv7=1&cntv=1&province=" + fetcher.loadProvince(prefs);
            // The playlist downloads on a background thread, with the favorite and recent lists
            // from sourceManager passed in to build those groups.
            new Thread(new PlaylistLoader(this, playlistUrl, sourceManager.getFavoriteList(), sourceManager.getRecentList())).start();
            favIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fav);
            // The optional "goto" extra from the starting intent is kept for later use.
            gotoUrl = getIntent().getStringExtra("goto");
            updateChecker = new UpdateChecker(this, new Handler());
            updateChecker.setCallback(progressCallback);
            new UpdateChecker(this, new Handler(), 2);
            new AppController(this);
            setupEmpty();

        } else {
            // Without a network only the error dialog shows and no playlist is requested.
            showNetworkError(this);
            Log.e("net conn ", "network Error ");
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("main", "onDestroy");
        handler.removeCallbacks(playNextTask);
        handler.removeCallbacks(playAgainTask);
        // Set before teardown so code still running sees that the activity is exiting.
        exiting = true;
        if (sourceManager != null) {
            sourceManager.close();
        }
        super.onDestroy();
        Log.e("main", "app end");
        // Killing the process ends every thread and static field, such as sourceManager and
        // favorites, so the next start begins fresh.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("main", "keyCode " + keyCode);
        switch (keyCode) {
            // Up plays the next channel, down the previous one.
            case KeyEvent.KEYCODE_DPAD_UP:
                switchChannel(1);
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(0);
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The manual key resets the counter so switchSource's limit only applies to calls
                // made without a reset.
                switchCount = 0;
                switchSource(0);
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switchCount = 0;
                switchSource(1);
                break;

            // Zero only appends during entry; it cannot start a number.
            case KeyEvent.KEYCODE_0:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberText.setText(numberInput + "_");
                }
                break;

            // The first digit starts entry and the id thread; later digits append, so keys 1, 2, 5
            // show "1_", "12_", then "125_".
            case KeyEvent.KEYCODE_1:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput++;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 1;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_2:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 2;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 2;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_3:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 3;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 3;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_4:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 4;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 4;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_5:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 5;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 5;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_6:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 6;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 6;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_7:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 7;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 7;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_8:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 8;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 8;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_9:
                if (numberInputActive) {
                    numberInput *= 10;
                    numberInput += 9;
                    numberText.setText(numberInput + "_");
                } else {
                    numberInputActive = true;
                    numberInput = 9;
                    numberText.setText(numberInput + "_");
                    sendMessage(MessageType.MESSAGE_SHOW_CHAN_ID);
                    new Thread(playByIdTask).start();
                }
                break;

            case KeyEvent.KEYCODE_A:
                sendMessage(MessageType.MESSAGE_SHOW_FAVOR_LIST);
                break;

            case KeyEvent.KEYCODE_B:
                sendMessage(MessageType.MESSAGE_SHOW_LATTERLY_LIST);
                break;

            case KeyEvent.KEYCODE_MENU:
                showOptionMenu();
                break;

            // Back closes the group popup first, then the EPG popup, then toggles the exit popup;
            // each close returns true to consume the key.
            case KeyEvent.KEYCODE_BACK:
                if (popupManager.isGroupShowing()) {
                    popupManager.hideGroupPopup();
                    return true;
                } else if (popupManager.isEpgShowing()) {
                    popupManager.hideEpgPopup();
                    return true;
                } else if (exitPopup == null || !exitPopup.isShowing()) {
                    // The exit popup closes itself after 25 seconds if the user does not answer.
                    handler.removeCallbacks(dismissExitTask);
                    handler.postDelayed(dismissExitTask, 25000L);
                    exitView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit, null);


                    ((Button) exitView.findViewById(R.id.btn_prompt_negative)).setOnClickListener(promptListener);
                    ((Button) exitView.findViewById(R.id.btn_prompt_positive)).setOnClickListener(promptListener);
                    // The popup is 32.375% of the screen width and almost full height, opened just
                    // below anchorView.
                    exitPopup = new PopupWindow(exitView, (int) (0.32375 * screenWidth), screenHeight - 10);
                    exitPopup.setAnimationStyle(R.style.chanListAnim);
                    exitPopup.setFocusable(true);
                    exitPopup.setOutsideTouchable(true);
                    exitPopup.showAsDropDown(anchorView, 2, 5);
                } else {
                    exitPopup.dismiss();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                sendMessage(MessageType.MESSAGE_SHOW_CHAN_LIST);
                break;

            case KeyEvent.KEYCODE_ENTER:
                sendMessage(MessageType.MESSAGE_SHOW_CHAN_LIST);
                break;
        }
        // Every key not returned above still reaches the default handler, including the back press
        // that just opened the exit popup.
        return super.onKeyDown(keyCode, event);
    }



    private View.OnClickListener promptListener = new PromptClickListener(this);
    @Override
    protected void onPause() {
        Log.e("main", "onPause");
        super.onPause();
        MobclickAgent.onPause(this);
        // An update screen opening keeps the activity alive; any other pause stops playback,
        // closes the parser and the loading dialog and finishes, so leaving the player always ends
        // it.
        if (updatePending) {
            Log.e("main", "UpdateActivity show now");
            updatePending = false;
        } else {
            videoView.stopPlayback();
            luaParser.close();
            closeLoading();
            MobclickAgent.onKillProcess(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("main", "onResume");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("main", "onStart");
        // When serviceWanted is set, the app_datas folder is created and the native library loaded
        // before binding, since loadLinkShell looks for a library file in that folder.
        if (serviceWanted) {
            new File("/data/data/" + getPackageName() + "/app_datas").mkdir();
            loadLinkShell();
            Intent intent = new Intent(this, LetvService.class);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("main", "onStop");
        // The flag is cleared after unbinding so a later stop does not unbind a connection that is
        // already released.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            downX = event.getX();
            downY = event.getY();
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            moveX = event.getX();
            moveY = event.getY();
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            upX = event.getX();
            upY = event.getY();
            if (Math.abs(downX - upX) < screenWidth * 4 / 100 && Math.abs(upY - downY) < screenHeight * 4 / 100) {
                sendMessage(MessageType.MESSAGE_SHOW_CHAN_LIST);
            } else if (moveX != -1.0f && Math.abs(downX - moveX) < screenWidth * 4 / 100 && Math.abs(moveY - downY) < screenHeight * 4 / 100) {
                sendMessage(MessageType.MESSAGE_SHOW_CHAN_LIST);
            } else if (moveX != -1.0f && (!(downY > screenHeight * 93 / 100) || !(downY - upY > screenWidth * 4 / 100) || !(Math.abs(downX - upX) < screenWidth * 4 / 100))) {
                if (Math.abs(downX - moveX) > screenWidth * 4 / 100) {
                    if (!(moveX - downX > screenWidth * 4 / 100) && downX - moveX > screenWidth * 4 / 100) {
                    }
                } else if (!(moveY - downY > screenHeight * 4 / 100) && downY - moveY > screenHeight * 4 / 100) {
                }
            }
            // -1 marks no touch in progress; the tests above read a moveX of -1 as no move
            // recorded since the last release.
            downX = -1.0f;
            downY = -1.0f;
            moveX = -1.0f;
            moveY = -1.0f;
            upX = -1.0f;
            upY = -1.0f;
        }
        return true;
    }

}
