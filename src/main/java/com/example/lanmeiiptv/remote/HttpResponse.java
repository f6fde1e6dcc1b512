/*
 * Holds one HTTP reply for AssetHttpServer: a status, a MIME type, a body stream and extra headers
 * added through addHeader. The body is either given as a stream or built from text encoded as
 * UTF-8 bytes. gzipUsed starts false.
 */
package com.example.lanmeiiptv.remote;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class HttpResponse {
    final AssetHttpServer server;
    public boolean gzipUsed = false;
    public Properties header = new Properties();
    public InputStream data;
    public String mimeType;
    public String status;

    public HttpResponse(AssetHttpServer server, String status, String mimeType, InputStream data) {
        this.server = server;
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public HttpResponse(AssetHttpServer server, String status, String mimeType, String text) {
        this.server = server;
        this.status = status;
        this.mimeType = mimeType;

        try {
            this.data = new ByteArrayInputStream(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void addHeader(String name, String value) {
        // Properties is a Hashtable, so adding a name again replaces its earlier value, and a null
        // name or value throws.
        this.header.put(name, value);
    }
}
