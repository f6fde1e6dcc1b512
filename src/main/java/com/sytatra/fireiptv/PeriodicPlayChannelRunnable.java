package com.sytatra.fireiptv;

import com.example.lanmeiiptv.MessageType;

/**
 * Plays the current channel; whoever posts it decides the period (nothing posts it now).
 */
class PeriodicPlayChannelRunnable implements Runnable {
    final MainActivity activity;

    PeriodicPlayChannelRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Sends the same replay message as PlayAgainRunnable, with the same true argument.
        activity.sendMessage(MessageType.MESSAGE_PLAY_1, true);
    }
}
