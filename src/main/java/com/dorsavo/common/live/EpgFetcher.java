/*
 * Lists a channel's programme entries for the current day by scraping an EPG web page. The date
 * comes from a remote time service, with a second service as fallback. The channel id is the text
 * after the colon in the type argument, and only entries whose text starts with a digit are kept.
 */
package com.dorsavo.common.live;

import com.dorsavo.common.HttpClient;
import com.dorsavo.common.PatternMatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EpgFetcher {
	private static EpgFetcher instance = null;
	private EpgFetcher(){
		
	}
	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls get the same
	 * object.
	 */
	public static synchronized EpgFetcher getInstance(){
		if(instance == null){
			instance = new EpgFetcher();
		}
		return instance;
	}
	
	public List listPrograms(String type){
		List shows = new ArrayList();
		String[] args = splitBy(":", type);
		
		// Only a type with exactly one colon is used, e.g. "x:abc" gives id "abc"; any other shape
		// returns an empty list.
		if(args.length == 2){
			String arg = args[1];
			logMessage(arg);
			fetchEpg(arg, shows,true);
		}
		return shows;
	}
	private String[] splitBy(String p, String str){
		return str.split(p);
	}
	private void fetchEpg(String id, List shows, boolean remote){
		long dt = -1;
		try {
			JSONTokener jsonParser = new JSONTokener(HttpClient.fetchText("http://api.letv.com/time"));
			JSONObject json = (JSONObject) jsonParser.nextValue();
			// The service gives seconds, which are multiplied by 1000 to get milliseconds for
			// Date.
			dt = json.getLong("stime") * 1000;
		} catch (Exception e) {
			try {
				// The fallback body is read as a plain number of seconds; if it is not numeric,
				// nothing is added to the list.
				dt = Long.valueOf(HttpClient.fetchText("http://203.0.113.10/media/live_biz/time.php")) * 1000;
			} catch (NumberFormatException e2) {
				// Without the time there is no day to list.
				e2.printStackTrace();
				return;
			}
			e.printStackTrace();
		}
		Date date = new Date(dt);
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		// The date is formatted in the device's default time zone, and the channel id is
		// lower-cased for the query.
		String url = "http://tv.cntv.cn/index.php?action=epg-list&date="+ft.format(date)+"&channel=" + id.toLowerCase();
		String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.62 Safari/537.36";
		String page = HttpClient.get
				(url,ua,"http://tv.cntv.cn/epg");
		logMessage(url);		
		try {
			// The list text runs from six characters after the last "cur1" marker to the last
			// closing dl tag; a null page or bad indexes throw, and the exception is only printed.
			int start = page.lastIndexOf("cur1");
			int end = page.lastIndexOf("</dl>");
			String programmeList = page.substring(start+6,end);
			List matches = new ArrayList();
			if(PatternMatcher.matchAll("/\">(.*?)</{0,1}a>/ims", programmeList, matches)){
				List groups;
				for(int i=0; i<matches.size(); i++){
					groups = (List) matches.get(i);
					// Group 1 is the link text, and an entry is kept only when it begins with a
					// digit.
					if(Character.isDigit(((String) groups.get(1)).charAt(0))){
						logMessage((String) groups.get(1));
						shows.add(groups.get(1));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private static void logMessage(String string) {
	}
}
