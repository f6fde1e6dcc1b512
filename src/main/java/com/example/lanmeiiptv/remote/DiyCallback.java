/*
 * Receives the messages that RemoteInstDialog.sendDiy logs and then passes on.
 */
package com.example.lanmeiiptv.remote;

public interface DiyCallback {
    void onDiy(String message);
}
