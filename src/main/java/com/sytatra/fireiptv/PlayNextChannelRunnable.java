package com.sytatra.fireiptv;

class PlayNextChannelRunnable implements Runnable {
    final MainActivity activity;

    PlayNextChannelRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Moves one channel forward.
        activity.switchChannel(1);
    }
}
