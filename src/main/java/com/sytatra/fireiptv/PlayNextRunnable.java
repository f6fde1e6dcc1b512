package com.sytatra.fireiptv;

/**
 * Moves on to the next source of the channel when the stream did not prepare in time.
 */
class PlayNextRunnable implements Runnable {
    final MainActivity activity;

    PlayNextRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // PreparedListener removes this task when the stream prepares, so it runs only after a
        // timeout.
        activity.switchSource(1);
    }
}
