package com.sytatra.fireiptv;

/**
 * Closes the option menu, 20 s after it was opened.
 */
class ResetPlaybackRunnable implements Runnable {
    final MainActivity activity;

    ResetPlaybackRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.hideOptionMenu();
    }
}
