package com.example.lanmeiiptv.remote;

import android.content.res.AssetManager;

import com.dorsavo.common.FileUtil;
import com.dorsavo.common.live.BaseHttpServer;
import com.dorsavo.common.live.HttpMethod;
import com.dorsavo.common.live.HttpRequest;
import com.dorsavo.common.live.Response;
import com.sytatra.fireiptv.MainActivity;

import java.io.IOException;
import java.util.HashMap;

/**
 * RemoteInstDialog's web server: serves the page from the assets and takes the posted custom
 * list ("list", one "name,url" a line), saves it as diy.txt and hands it to the dialog.
 */
public class AssetHttpServer extends BaseHttpServer {
    private final RemoteInstDialog dialog;
    private final AssetManager assets;

    public AssetHttpServer(RemoteInstDialog dialog, int port, AssetManager assets) throws IOException {
        super(port);
        this.dialog = dialog;
        this.assets = assets;
        // The server takes requests as soon as it is constructed.
        start();
    }

    @Override
    public Response serve(HttpRequest request) {
        HttpResponse reply;
        try {
            // The body is parsed before getParams so that posted form fields appear among the
            // params. A parse failure is logged and the request is still answered.
            request.parseBody(new HashMap<String, String>());
        } catch (IOException e) {
            e.printStackTrace();
        }
        String list = request.getParams().get("list");
        // Only a POST carrying "list" saves; every other request is served as an asset.
        if (request.getMethod() == HttpMethod.POST && list != null) {
            FileUtil.writeTextFile(MainActivity.dataDir + "diy.txt", list);
            dialog.sendDiy(list);
            reply = new HttpResponse(this, "200 OK", "text/html; charset=utf-8",
                    "<html><body><h3>OK</h3><a href=\"/\">&lt;&lt;</a></body></html>");
        } else {
            // "/" maps to index.html; any other path names an asset, without its leading slash.
            // Every asset is sent as text/html.
            String path = request.getUri().equals("/") ? "index.html" : request.getUri().substring(1);
            try {
                reply = new HttpResponse(this, "200 OK", "text/html; charset=utf-8", assets.open(path));
            } catch (IOException e) {
                // An asset that cannot be opened gives a 404.
                reply = new HttpResponse(this, "404 Not Found", "text/plain", "Not Found");
            }
        }
        // The status, type and body are passed on unchanged in a Response.
        return new Response(reply.status, reply.mimeType, reply.data);
    }
}
