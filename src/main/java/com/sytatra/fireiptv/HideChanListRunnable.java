package com.sytatra.fireiptv;

import com.example.lanmeiiptv.MessageType;

/**
 * Hides the channel list through a message to the activity.
 */
class HideChanListRunnable implements Runnable {
    final MainActivity activity;

    HideChanListRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.sendMessage(MessageType.MESSAGE_HIDE_CHAN_LIST);
    }
}
