package com.example.lanmeiiptv.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.dorsavo.common.HttpClient;
import com.example.lanmeiiptv.MessageType;
import com.example.lanmeiiptv.model.Channel;
import com.example.lanmeiiptv.model.ChannelGroup;
import com.sytatra.fireiptv.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaylistLoaderTest {

	@Test
	public void playlistIsCachedNumberedAndMarkedAndAnnounced() throws Exception {
		StandInServer s = StandInServer.startForApp(Environment.getExternalStorageDirectory());
		MessageQueue mq = Looper.getMainLooper().getQueue();
		ShadowPausedMessageQueue q = Shadow.extract(mq);
		try {
			// The activity is not set up, so only the loader fills channelGroups.
			MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
			a.channelGroups = new ArrayList<>();
			String url = s.root() + "blumedia/tv_andryfk.php?letv7=1&cntv=1&province=%E5%8C%97%E4%BA%AC";
			// "x" matches no channel, so the recent group holds only zjws.
			new PlaylistLoader(a, url, new ArrayList<>(Arrays.asList("cctv5")), new ArrayList<>(Arrays.asList("x", "zjws"))).run();
			StringBuilder b = new StringBuilder();
			for (ChannelGroup g : a.channelGroups) {
				b.append(g.getName()).append(':');
				for (Channel c : g.getChannels())
					b.append(' ').append(c.number).append(c.pinyin).append(c.favorite ? "*" : "").append(c.position);
				b.append('\n');
			}
			// Numbers run on across groups from 001 to 018. A copy's position is its source's
			// number in the category group (zjws 013, cctv5 010). Only the category entry of a
			// favourite is starred.
			assertEquals("全部频道: 001cctv1-1 002cctv2-1 003cctv5-1 004cctv13-1 005hunanws-1 006zjws-1 007dfws-1\n"
					+ "央视频道: 008cctv1-1 009cctv2-1 010cctv5*-1 011cctv13-1\n卫视频道: 012hunanws-1 013zjws-1 014dfws-1\n"
					+ "本地频道: 015btv1-1 016btv2-1\n最近播放: 017zjws13\n收藏: 018cctv5*10\n自定义频道:\n", b.toString());
			assertEquals(Arrays.asList(4, 5, 6, 18), Arrays.asList(a.recentIndex, a.favoriteIndex, a.customIndex, a.totalChannels));
			assertEquals("lmget://lm.stream.test/get/cctv1", a.channelGroups.get(1).getChannels().get(0).urlList.getUrl(1));
			// The main looper is paused, so the announcement is still queued; its arg1 holds the
			// MESSAGE_JSON_READY ordinal.
			assertEquals(MessageType.MESSAGE_JSON_READY.ordinal(), ((Message) ReflectionHelpers.getField(mq, "mMessages")).arg1);
			String cached = new String(Files.readAllBytes(new File(a.getFilesDir(), "beifen/live.in").toPath()), "UTF-8");
			assertEquals(HttpClient.fetchText(url), cached);
			// Clearing the queue lets the next check see only what the failed load posts.
			q.reset();
			System.setProperty("standin.fail", "root/blumedia/tv_andryfk.php");
			new PlaylistLoader(a, url, null, null).run();
			assertNull(ReflectionHelpers.getField(mq, "mMessages"));
		} finally {
			System.clearProperty("standin.fail");
			q.reset();
			s.stop();
		}
	}
}
