package com.sytatra.fireiptv;

import android.content.Context;
import android.util.Log;

import com.letv.smartControl.ui.UpnpSearchActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamUrlResolver {
    private  static boolean initialized;


    private String address = "";

    private String defaultChannel = "cctv2";
    private String nodeListUrlFormat="http://g3com.cp21.ott.cibntv.net/r?format=1&mode=3&size=1&tag=live&stream_id=%s";
    private String letvUrlFormat ="http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&format=1&sign=live_tv&platid=10&splatid=1036";


    private MainActivity activity;


    public StreamUrlResolver() {
        initialize();
    }


    /**
     * 获取指定 url 文件内容
     */
    public static String fetchUrl(String _url) {
        try {
            return fetchUrlWithTimeout(_url, true);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取指定 url 文件内容，HttpURLConnection 连接超时处理
     */
    public static String fetchUrlWithTimeout(String _url, boolean timeoutFlag) throws IOException {
        HttpURLConnection connection = null;
        Reader reader = null;
        URL url = new URL(_url);

        connection = (HttpURLConnection) url.openConnection();
        // The connect timeout of 10 s applies only when timeoutFlag is set, while the read timeout
        // of 5 s always applies.
        if (timeoutFlag){
            connection.setConnectTimeout(10000);
        }

        connection.setReadTimeout(5000);
        String result;
        try {
            // Reading the response code sends the request before the body is read.
            connection.getResponseCode();

            reader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                // Lines are joined with their line breaks removed.
                sb.append(line);
            }
            result = sb.toString();
        } finally {
            if (connection != null){
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e){
                    Log.e("error", Log.getStackTraceString(e));
                }
            }
        }


        return result;
    }



    /**
     * initialized is static, so this runs once per process for all instances.
     */
    private static boolean initialize() {
        if (initialized == true)
            return true;

        try {
            initialized = true;
        } catch (Throwable e) {
            Log.e("error", Log.getStackTraceString(e));
        }

        return initialized;
    }


    // 通过节目和频道获取视频流地址
    public String resolveAddress(Context context, String program, String channel) {
        String location = "";
        try {
            //获取地址总列表，
            String result = fetchUrl(String.format(nodeListUrlFormat,program)); // Http 协议获取数据
            // An empty response makes the JSONObject constructor throw, which ends in location
            // being "".
            if (result != null) { // 获取地址列表
                JSONObject json = new JSONObject(result);
                JSONArray nodelist = json.getJSONArray("nodelist");
                if (nodelist != null) {
                    // The "gone" value of the first node is passed on as the must parameter of the
                    // second request.
                    int must = nodelist.getJSONObject(0).getInt("gone");

                    String linkShellUrl=String.format(letvUrlFormat,program);
                    //获取真实的地址列表；
                    UpnpSearchActivity linkShell = new UpnpSearchActivity();//借用乐视的
                    linkShellUrl = linkShell.getURLFromLinkShell(linkShellUrl);
                    linkShellUrl+="&must="+must;
                    result = fetchUrl(linkShellUrl);
                    if (result != null) { // 获取地址列表
                        json = new JSONObject(result);
                        nodelist = json.getJSONArray("nodelist");
                        if (nodelist != null) {
                            Map<Long, String> pingMap = new HashMap<Long, String>();
                            // At most the first three nodes are considered, so five nodes give
                            // three entries.
                            long[] pingTimes = new long[(nodelist.length() < 3 ? nodelist.length() : 3)];

                            for (int i = 0; i < pingTimes.length; i++) {
                                JSONObject node = nodelist.getJSONObject(i);
                                String url = node.getString("location");

                                long start = System.currentTimeMillis();
                                fetchUrl(url);
                                pingTimes[i] = System.currentTimeMillis() - start;

                                // Nodes with equal times share one key, and the later node
                                // replaces the earlier one.
                                pingMap.put(pingTimes[i], url);
                            }

                            Arrays.sort(pingTimes); // 排序
                            // After sorting, index 0 holds the smallest time, and its URL is
                            // returned.
                            location = pingMap.get(pingTimes[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            location = "";
        }
        return location;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

}
