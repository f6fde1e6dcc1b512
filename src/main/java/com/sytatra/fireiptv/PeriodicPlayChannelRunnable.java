package com.sytatra.fireiptv;

import com.example.lanmeiiptv.MessageType;

/**
 * Plays the current channel, then posts itself again.
 */
class PeriodicPlayChannelRunnable implements Runnable {
    final MainActivity activity;

    PeriodicPlayChannelRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.sendMessage(MessageType.MESSAGE_PLAY_1, true);
        activity.handler.postDelayed(this, 60000L);
    }
}
