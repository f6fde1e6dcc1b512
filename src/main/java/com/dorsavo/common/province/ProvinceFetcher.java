/*
 * Supplies the device's province name from SharedPreferences and refreshes it in the background.
 * loadProvince returns the stored value, or an empty string when none is stored, and starts a
 * ProvinceSaver thread. That thread later calls lookupProvince, which fetches a JSON location
 * record, reads its "province" field and URL-encodes it as UTF-8. Separately, fetchPage downloads
 * the page at url with browser-like headers into pageData, and ended marks that the attempt is
 * over. FetchRunnable runs fetchPage on whatever thread executes it.
 */
package com.dorsavo.common.province;

import android.content.SharedPreferences;
import android.util.Log;

import com.dorsavo.common.HttpClient;
import com.dorsavo.common.StreamUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProvinceFetcher{
    private Runnable fetchTask;
    private String url;
    private String referer = "";
    private String platform = "";
    private byte[] pageData;
    // Set once the fetch has ended, whatever its outcome
    private boolean ended;
    public ProvinceFetcher(){
        fetchTask=new FetchRunnable(this);
    } 
    final void fetchPage(){
        String userAgent = "";
        String referer1 = "http://video.baidu.com/movie/?order=hot";
        // The user agent depends on platform: "pc" picks a desktop one, and any other value picks
        // a tablet one.
        if (this.platform.equals("pc")){
            userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.97 Safari/537.11";
        }else {
            userAgent = "Mozilla/5.0 (iPad; CPU OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
        }
        // A non-empty referer overrides the default.
        if(!this.referer.equals("")){
            referer1 = this.referer;
        }
        HttpURLConnection httpConn = null;
        InputStream is=null;
        try{
            httpConn = (HttpURLConnection) new URL(this.url).openConnection();
            httpConn.setConnectTimeout(5000);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httpConn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
            httpConn.setRequestProperty("Referer",referer1);
            httpConn.setRequestProperty("Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.3");
            httpConn.setRequestProperty("User-Agent", userAgent);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setUseCaches(false);
            httpConn.connect();
            // Only a 200 reply fills pageData; any other code throws into the catch below and
            // leaves pageData unchanged.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpConn.getInputStream();
                pageData=StreamUtils.readBytes(is);
                is.close();
            } else {
                throw new RuntimeException("server no response ");
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally{
            // This block runs on success and failure alike, so ended is set even when connect or
            // the read throws.
            if(httpConn != null){
                httpConn.disconnect();
            }
            this.ended=true;
        }
    }

    final String lookupProvince(){
        String url="http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
        String json=HttpClient.fetchText(url);
        String province = null;
        try{
            // A reply that is not a JSON object, or that lacks "province", leaves province null
            // after the exception is logged.
            JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
            province = jsonObj.getString("province");
        }catch (ClassCastException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(province!=null){
            Log.v("Net",province);
         try {
             // Encoding escapes spaces and non-ASCII characters, so "a b" becomes "a+b". If
             // encoding fails, the raw, untrimmed name is returned.
             province = URLEncoder.encode(province.trim(),"UTF-8");
         }catch (UnsupportedEncodingException e){
             e.printStackTrace();
         }
        }

        return province;
    }

    // Returns the cached province and refreshes it in the background
    public String loadProvince(SharedPreferences preferences){
        // The stored value is returned at once, and the refresh started next only affects later
        // calls.
        String province=preferences.getString("province","");
        new ProvinceSaver(this,preferences).start();
        return province;
    }
}
