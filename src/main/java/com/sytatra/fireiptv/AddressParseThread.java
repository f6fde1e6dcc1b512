package com.sytatra.fireiptv;

import android.util.Log;

import com.example.lanmeiiptv.MessageType;

/**
 * Resolves the current channel's address off the main thread and posts it as MESSAGE_PLAY_2.
 */
class AddressParseThread extends Thread {
    final MainActivity activity;

    AddressParseThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String addr = activity.parseAddress(activity.currentUrl);
            // An interrupted thread has been replaced by a newer one, so its address is dropped.
            if (!isInterrupted()) {
                activity.sendMessage(MessageType.MESSAGE_PLAY_2, addr);
            } else {
                Log.v("main", "ParseAddr Interrupt 2");
            }
        } catch (Exception e) {
            Log.v("main", "ParseAddr Exception");
        }

    }
}
