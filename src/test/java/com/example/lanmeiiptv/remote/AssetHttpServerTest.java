package com.example.lanmeiiptv.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dorsavo.common.FileUtil;
import com.example.lanmeiiptv.model.Channel;
import com.sytatra.fireiptv.Launcher;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-mdpi")
public class AssetHttpServerTest {

    @Test
    public void postedCustomListIsSavedShownAndExported() throws Exception {
        MainActivity activity = Launcher.launch(new Intent());
        activity.showOptionMenu();
        Launcher.settle();
        // The option menu is a window of its own, so every window root is searched for the remote
        // button.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.remote_btn) != null) {
                root.findViewById(R.id.remote_btn).performClick();
            }
        }
        Launcher.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_serv_ip)).getText().toString().endsWith(":8880"));
        assertTrue(FileUtil.readText(new URL("http://127.0.0.1:8880/").openStream()).contains("name=\"list\""));

        // Lines are "name,url" ended by CRLF. A '#' splits one channel's sources, so B gets two.
        String list = "甲台,http://a.test/1.m3u8\r\nB,http://b.test/2.m3u8#http://b.test/3.m3u8\r\n";
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8880/").openConnection();
        post.setDoOutput(true);
        // The body is form-encoded, so the comma, the '#', the CRLF and the Chinese text reach the
        // server intact.
        post.getOutputStream().write(("list=" + URLEncoder.encode(list, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        Launcher.settle();

        assertFalse(dialog.isShowing());
        assertEquals(list, FileUtil.readText(new FileInputStream(MainActivity.dataDir + "diy.txt")));
        List<Channel> diy = activity.channelGroups.get(activity.customIndex).getChannels();
        int n = activity.totalChannels;
        assertEquals(2, diy.size());
        // Custom channels are numbered last. B, the second of them, takes the total n, and
        // getUrl(1) is its second source.
        assertEquals(String.format("B %03d http://b.test/3.m3u8", n), diy.get(1).channelName + " " + diy.get(1).number
                + " " + diy.get(1).urlList.getUrl(1));
        // live.txt holds one "number,name,url" line per channel, with only the first source of
        // each. The custom channels are the last two lines.
        String[] lines = FileUtil.readText(new FileInputStream(MainActivity.dataDir + "live.txt")).split("\n");
        assertEquals(n, lines.length);
        assertEquals(String.format("%03d,甲台,http://a.test/1.m3u8", n - 1), lines[n - 2]);
        assertEquals(String.format("%03d,B,http://b.test/2.m3u8", n), lines[n - 1]);
    }
}
