/*
 * Shows a dialog that starts an AssetHttpServer on port 8880 over the app's assets and displays
 * the URL a client should open. onCreate inflates the layout, focuses the close button, then
 * starts the server. The ethernet address is shown if found; otherwise the Wi-Fi address is used.
 * onStop stops any running server. sendDiy logs a message and hands it to the callback given by
 * the caller.
 */
package com.example.lanmeiiptv.remote;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytatra.fireiptv.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class RemoteInstDialog extends Dialog {
    private Context context;
    private Button closeButton;
    private View.OnClickListener closeListener;
    private TextView ipText;
    private AssetHttpServer server;

    private DiyCallback callback;


    /**
     * server stays null until onCreate starts it. The callback must be non-null or sendDiy throws.
     */
    public RemoteInstDialog(Context context, int theme, DiyCallback callback) {
        super(context, theme);
        this.server = null;
        this.closeListener = new DismissClickListener(this);
        this.context = context;
        this.callback = callback;
    }

    // WifiInfo stores the address with its first octet in the lowest byte
    private String ipToString(int ip) {
        return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
    }

    private void startServer() {
        String ethernetIp = this.getEthernetIp();
        String wifiIp = this.getWifiIp();
        if (ethernetIp == null) {
            this.ipText.setText("http://" + wifiIp + ":8880");
        } else {
            this.ipText.setText("http://" + ethernetIp + ":8880");
        }

        // A failed bind leaves server null, so onStop skips stopping it, and the failure shows in
        // place of the URL.
        try {
            this.server = new AssetHttpServer(this, 8880, this.context.getAssets());
        } catch (IOException e) {
            this.server = null;
            e.printStackTrace();
        } catch (Exception e) {
            this.server = null;
            e.printStackTrace();
        }
        if (this.server == null) {
            this.ipText.setText("端口8880启动失败");
        }

    }

    public String getEthernetIp() {
        String result = null;

        try {
            // getByName returns null when there is no eth0 interface; the NullPointerException
            // that follows is caught below, and null is returned.
            NetworkInterface ethernet = NetworkInterface.getByName("eth0");
            Enumeration<InetAddress> addresses = ethernet.getInetAddresses();

            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                // Returns the first non-loopback IPv4 address; IPv6 addresses are skipped.
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    result = address.getHostAddress().toString();
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void sendDiy(String message) {
        Log.i("RemoteInstDialog", "diy " + message);
        this.callback.onDiy(message);
    }

    public String getWifiIp() {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        String result = null;
        WifiInfo info;
        // getSystemService can return null, for example on a device without Wi-Fi; the method then
        // returns null.
        if (wifiManager == null) {
            info = null;
        } else {
            info = wifiManager.getConnectionInfo();
        }

        if (info != null) {
            result = this.ipToString(info.getIpAddress());
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.remote_inst);
        this.ipText = (TextView) this.findViewById(R.id.tv_serv_ip);
        this.closeButton = (Button) this.findViewById(R.id.bt_close_http);
        this.closeButton.requestFocus();
        this.closeButton.setOnClickListener(this.closeListener);
        // Must follow the findViewById calls, because startServer writes into ipText.
        this.startServer();
    }

    @Override
    protected void onStop() {
        Log.i("RemoteInstDialog", "onStop");
        // The server is null if the dialog was never created or the server failed to start.
        if (this.server != null) {
            this.server.stop();
        }

        super.onStop();
    }

}
