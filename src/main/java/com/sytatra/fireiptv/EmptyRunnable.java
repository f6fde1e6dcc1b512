package com.sytatra.fireiptv;

/**
 * run does nothing, so this can be used wherever a Runnable is required but no work is needed.
 */
class EmptyRunnable implements Runnable {
    final MainActivity activity;

    EmptyRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {

    }
}
