package com.sytatra.fireiptv;

import com.example.lanmeiiptv.MessageType;

/**
 * Hides the EPG through a message to the activity.
 */
class HideEpgRunnable implements Runnable {
    final MainActivity activity;

    HideEpgRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.sendMessage(MessageType.MESSAGE_HIDE_EPG);
    }
}
