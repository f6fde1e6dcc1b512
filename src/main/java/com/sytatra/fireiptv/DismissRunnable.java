package com.sytatra.fireiptv;

/**
 * Closes the given SplashDialog when the task runs.
 */
class DismissRunnable implements Runnable {
    final SplashDialog dialog;

    DismissRunnable(SplashDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        dialog.dismiss();
    }
}
