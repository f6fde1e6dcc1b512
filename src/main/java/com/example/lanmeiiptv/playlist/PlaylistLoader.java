/*
 * Downloads a JSON playlist, rebuilds the activity's shared channelGroups list from it and caches
 * the body on disk. run calls fetch, which gets the text, hands it to parseChannelJson, writes the
 * cache and then messages the activity. parseChannelJson builds groups in a fixed order: all
 * channels, one group per "live" entry, recent, favourites and a hidden custom group. It records
 * the indexes of the last three on the activity. A single counter numbers every Channel object it
 * creates, copies included.
 */
package com.example.lanmeiiptv.playlist;

import android.content.Context;
import android.util.Log;

import com.dorsavo.common.FileUtil;
import com.dorsavo.common.HttpClient;
import com.example.lanmeiiptv.MessageType;
import com.example.lanmeiiptv.model.Channel;
import com.example.lanmeiiptv.model.ChannelGroup;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistLoader implements Runnable {

	private MainActivity activity = null;
	private String url;
	/**
	 * Scratch state reused by parseChannelJson; these fields keep the values from the last channel
	 * and group after parsing ends.
	 */
	private JSONObject root;
	private JSONArray live;
	private JSONObject group;
	private ChannelGroup channelGroup;
	private List channelList;
	private Channel channel;
	/**
	 * Both hold pinyin values to match against channels. Matched entries are removed from the
	 * caller's lists during parsing.
	 */
	private ArrayList favoriteNames;
	private ArrayList recentNames;
	
	/**
	 * ctx must be a MainActivity; any other Context fails the cast here.
	 */
	public PlaylistLoader(Context ctx, String url, ArrayList favoriteNames, ArrayList recentNames) {
		activity = (MainActivity)ctx;
		this.url = url;
		this.favoriteNames = favoriteNames;
		this.recentNames = recentNames;
	}
	
	/**
	 * Collects every channel from every "live" entry, except the one named local group, into a
	 * group keyed "all". Channels are numbered from 1, and the method returns the next unused
	 * number. For example, 250 channels give "001" to "250" and a return of 251. A missing key
	 * makes org.json throw JSONException.
	 */
	private int addAllChannels(final JSONObject root) throws JSONException
	{
		int channelNumber = 1;
		final JSONArray lives = root.getJSONArray("live");
		final ChannelGroup group = new ChannelGroup();
		group.setName(activity.getString(R.string.allchannel));
		group.setVisible(true);
		List channelList = new ArrayList();
		
		// The group gets the list after the loop, so an empty "live" array leaves it empty.
		for(int i = 0 ; i < lives.length() ; ++i) {
			JSONObject jo = (JSONObject)lives.opt(i);
			// local channels are left out of the "all channels" group
			if (jo.getString("name").equals("本地频道")) continue;
	        final JSONArray cl = jo.getJSONArray("channel");
	        for(int j = 0 ; j < cl.length(); ++j) {
	        	JSONObject jC = (JSONObject)cl.opt(j);
	        	String p = jC.getString("pinyin");
	        	Channel channel = null;
	        	// Pads the number to three digits: 7 gives "007", 42 gives "042" and 123 gives
	        	// "123". Numbers from 1000 up simply get more digits.
	        	if (channelNumber < 10) {
	        		channel = new Channel(
	        				jC.getString("tv_id"),
	        				jC.getString("name"),
	        				jC.getString("logo"),
	        				jC.getString("epg"),
	        				p,
	        				jC.getString("urls"), "00"+channelNumber, false, -1);
	        	}else if (channelNumber < 100){
	        		channel = new Channel(
	        				jC.getString("tv_id"),
	        				jC.getString("name"),
	        				jC.getString("logo"),
	        				jC.getString("epg"),
	        				p,
	        				jC.getString("urls"), "0"+channelNumber, false, -1);
	        	}else {
	        		channel = new Channel(
	        				jC.getString("tv_id"),
	        				jC.getString("name"),
	        				jC.getString("logo"),
	        				jC.getString("epg"),
	        				p,
	        				jC.getString("urls"), ""+channelNumber, false, -1);
	        	}
	        	++channelNumber;

	        	channelList.add(channel);
		     }
		}
		group.setChannels(channelList);
		
		group.setKey("all");
		activity.channelGroups.add(group);		
		return channelNumber;
	}
	
	/**
	 * When data is null, only the custom group is appended, and the existing groups stay in place.
	 */
	private void parseChannelJson(final String data) throws JSONException {
		if (data != null) {
			root = new JSONObject(data);
			live = root.getJSONArray("live");
			
			// Clears the old groups so that a reload doesn't append a second set.
			if (activity.channelGroups != null && activity.channelGroups.size() > 0) {
				activity.channelGroups.clear();
			}

			ArrayList channelFav = new ArrayList();
			ArrayList channelRecent = new ArrayList();
			// Numbering continues from the all-channels group, so a channel's copy in its category
			// gets a different number. With 250 channels in "all", the first category channel
			// becomes "251".
			int channelNumber = addAllChannels(root);
			
			for(int i = 0 ; i < live.length() ; ++i) {
				channelGroup = new ChannelGroup();
				group = (JSONObject)live.opt(i);
		        final JSONArray cl = group.getJSONArray("channel");
		        channelGroup.setName(group.getString("name"));
		        channelGroup.setVisible(true);
				channelList = new ArrayList();

		        for(int j = 0 ; j < cl.length(); ++j)
		        {
		        	JSONObject jC = (JSONObject)cl.opt(j);
		        	String p = jC.getString("pinyin");
		        	if (channelNumber < 10) {
		        		channel = new Channel(
		        				jC.getString("tv_id"),
		        				jC.getString("name"),
		        				jC.getString("logo"),
		        				jC.getString("epg"),
		        				p,
		        				jC.getString("urls"), "00"+channelNumber, false, -1);
		        	}else if (channelNumber < 100){
		        		channel = new Channel(
		        				jC.getString("tv_id"),
		        				jC.getString("name"),
		        				jC.getString("logo"),
		        				jC.getString("epg"),
		        				p,
		        				jC.getString("urls"), "0"+channelNumber, false, -1);
		        	}else {
		        		channel = new Channel(
		        				jC.getString("tv_id"),
		        				jC.getString("name"),
		        				jC.getString("logo"),
		        				jC.getString("epg"),
		        				p,
		        				jC.getString("urls"), ""+channelNumber, false, -1);
			        	}
		        	channelNumber++;
		        	
		        	// Matches on pinyin. The matched name is removed, so if two channels share a
		        	// pinyin, only the first one seen is marked as a favourite and copied into the
		        	// favourites group.
		        	if (favoriteNames != null && favoriteNames.size() > 0) {
		        		for(int k = 0 ; k < favoriteNames.size();++k) {
			        		if (p.equals(favoriteNames.get(k))) {
			        			channel.favorite = true;
			        			channelFav.add(channel);
			        			favoriteNames.remove(k);
			        			break;
			        		}
			        	}
			        }
		        	
		        	// channelRecent fills in playlist order, not in the order of recentNames. Each
		        	// name is used up by its first match.
		        	if (recentNames != null && recentNames.size() > 0) {
			        	for(int k = 0 ; k < recentNames.size();++k) {
			        		if (p.equals(recentNames.get(k))) {
			        			channelRecent.add(channel);
			        			recentNames.remove(k);
			        			break;
			        		}
			        	}
		        	}
		        	
			        channelList.add(channel);
		        }

		        channelGroup.setChannels(channelList);
				activity.channelGroups.add(channelGroup);		        
			}
			
			//最近播放
			channelGroup = new ChannelGroup();
			channelGroup.setName("最近播放");
			channelGroup.setVisible(true);
			channelList = new ArrayList();
			// Builds new Channel objects rather than reusing the category ones, so each copy gets
			// its own number from the counter. position keeps the source number parsed to an int,
			// for example "042" becomes 42.
			for (int i = 0; i < channelRecent.size(); i++) {
				if (channelNumber < 10) {
					channel = new Channel(((Channel) channelRecent.get(i)).tvId,((Channel) channelRecent.get(i)).channelName,((Channel) channelRecent.get(i)).logo,((Channel) channelRecent.get(i)).epg, ((Channel) channelRecent.get(i)).pinyin,((Channel) channelRecent.get(i)).urlList.urls,"00" + channelNumber,
					((Channel) channelRecent.get(i)).favorite, Integer.parseInt(((Channel) channelRecent.get(i)).number));
				} else if (channelNumber < 100) {
					channel = new Channel(((Channel) channelRecent.get(i)).tvId,((Channel) channelRecent.get(i)).channelName,((Channel) channelRecent.get(i)).logo,((Channel) channelRecent.get(i)).epg, ((Channel) channelRecent.get(i)).pinyin,((Channel) channelRecent.get(i)).urlList.urls, "0" + channelNumber,
					((Channel) channelRecent.get(i)).favorite, Integer.parseInt(((Channel) channelRecent.get(i)).number));
				} else {
					channel = new Channel(((Channel) channelRecent.get(i)).tvId,((Channel) channelRecent.get(i)).channelName,((Channel) channelRecent.get(i)).logo,((Channel) channelRecent.get(i)).epg, ((Channel) channelRecent.get(i)).pinyin,((Channel) channelRecent.get(i)).urlList.urls, ""+channelNumber,
					((Channel) channelRecent.get(i)).favorite, Integer.parseInt(((Channel) channelRecent.get(i)).number));
				}
				channelNumber++;
				channelList.add(channel);
			}
			channelGroup.setChannels(channelList);
			channelGroup.setKey("recent");
			activity.channelGroups.add(channelGroup);
			// Index of the group just appended, so the activity can find the recent group
			// directly.
			activity.recentIndex = activity.channelGroups.size() - 1;
			// 收藏
			channelGroup = new ChannelGroup();
			channelGroup.setName("收藏");
			channelGroup.setVisible(true);
			channelList = new ArrayList();

			// Copies here always have favorite set true, whatever the source channel held.
			for (int i = 0; i < channelFav.size(); i++) {
				if (channelNumber < 10) {
					channel = new Channel(((Channel) channelFav.get(i)).tvId,
										  ((Channel) channelFav.get(i)).channelName,
										  ((Channel) channelFav.get(i)).logo,
										  ((Channel) channelFav.get(i)).epg, 
										  ((Channel) channelFav.get(i)).pinyin,
											((Channel) channelFav.get(i)).urlList.urls,
											"00" + channelNumber, true,
											Integer.parseInt(((Channel) channelFav.get(i)).number));
				} else if (channelNumber < 100) {
					channel = new Channel(((Channel) channelFav.get(i)).tvId,
										  ((Channel) channelFav.get(i)).channelName,
										  ((Channel) channelFav.get(i)).logo,
										  ((Channel) channelFav.get(i)).epg, 
										  ((Channel) channelFav.get(i)).pinyin,
											((Channel) channelFav.get(i)).urlList.urls,
											"0" + channelNumber, true,
											Integer.parseInt(((Channel) channelFav.get(i)).number));
				} else {
					channel = new Channel(((Channel) channelFav.get(i)).tvId,
										  ((Channel) channelFav.get(i)).channelName,
										  ((Channel) channelFav.get(i)).logo,
										  ((Channel) channelFav.get(i)).epg, 
										  ((Channel) channelFav.get(i)).pinyin,
											((Channel) channelFav.get(i)).urlList.urls,
											"" + channelNumber, true,
											Integer.parseInt(((Channel) channelFav.get(i)).number));
				}
				channelNumber++;
				channelList.add(channel);
			}
			channelGroup.setChannels(channelList);
			channelGroup.setKey("fav");
			activity.channelGroups.add(channelGroup);
			// Index of the group just appended, so the activity can find the favourites group
			// directly.
			activity.favoriteIndex = activity.channelGroups.size() - 1;
			// Counts every number handed out, including the duplicate entries in the all, recent
			// and favourite groups.
			activity.totalChannels = channelNumber - 1;
		}
		
		// 自定义频道
		channelGroup = new ChannelGroup();
		channelGroup.setName("自定义频道");
		channelGroup.setVisible(false);
		channelList = new ArrayList();
		channelGroup.setChannels(channelList);
		channelGroup.setKey("diy");
		activity.channelGroups.add(channelGroup);
		activity.customIndex = activity.channelGroups.size() - 1;
	}
	
	/**
	 * Cache directory inside the app's private files directory.
	 */
	private String getCachePath() {
		return activity.getFilesDir().getAbsolutePath() + File.separator + "/beifen/";
	}
	
	public void fetch()
	{
		// A null result leaves the groups, the cache and the activity untouched.
		String playlistJson = HttpClient.fetchText(this.url);
		if (playlistJson != null) {
			Log.e("channelInfoJsonMxl", "get list ok");
			// The cache is written after parsing, so a body that fails to parse keeps the cached
			// copy.
			try {
				parseChannelJson(playlistJson);
				FileUtil.writeTextFile(getCachePath() + "live.in", playlistJson);
				// Sent only after channelGroups has been rebuilt, so a handler for this message
				// sees the new groups.
				activity.sendMessage(MessageType.MESSAGE_JSON_READY);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		// Catches any exception from fetch, including runtime errors from casts or number parsing,
		// and only prints its stack trace, so nothing propagates out of run.
		try {
			fetch();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
