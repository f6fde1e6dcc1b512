package com.sytatra.fireiptv;

/**
 * Closes the option menu, 20 s after it was opened.
 */
class HideOptionMenuRunnable implements Runnable {
    final MainActivity activity;

    HideOptionMenuRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Unlike the message-based tasks, this one calls the activity directly.
        activity.hideOptionMenu();
    }
}
