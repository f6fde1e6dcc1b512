package com.sytatra.fireiptv;

import com.example.lanmeiiptv.MessageType;

/**
 * Plays the current address again after an error, a completion or long buffering.
 */
class PlayAgainRunnable implements Runnable {
    final MainActivity activity;

    PlayAgainRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Posted through the handler, so PreparedListener can cancel it once the stream prepares.
        activity.sendMessage(MessageType.MESSAGE_PLAY_1, true);
    }
}
