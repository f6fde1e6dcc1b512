package com.sytatra.fireiptv;

import com.example.lanmeiiptv.MessageType;

/**
 * Runs on its own thread from the first digit: later digits have 3 s to arrive, then the entry
 * ends and the entered number is played.
 */
class PlayChannelByIdRunnable implements Runnable {
    final MainActivity activity;

    PlayChannelByIdRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            // Sleeping on this thread keeps the wait off the UI thread; an interrupt only ends the
            // wait early.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The entry is closed before the entered number is played.
        activity.numberInputActive = false;
        activity.sendMessage(MessageType.MESSAGE_PLAY_CHAN_BY_ID);
        activity.sendMessage(MessageType.MESSAGE_HIDE_CHAN_ID);
    }
}
