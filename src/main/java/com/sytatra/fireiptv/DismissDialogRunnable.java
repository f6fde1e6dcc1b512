package com.sytatra.fireiptv;

/**
 * Closes the exit popup, 25 s after BACK opened it.
 */
class DismissDialogRunnable implements Runnable {
    final MainActivity activity;

    DismissDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // exitPopup has to be set by the time this runs.
        activity.exitPopup.dismiss();
    }
}
