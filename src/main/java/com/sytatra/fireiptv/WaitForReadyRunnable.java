package com.sytatra.fireiptv;

class WaitForReadyRunnable implements Runnable {
    final MainActivity activity;

    WaitForReadyRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This polls every 100 ms with no limit; an interrupt ends it.
        while (!activity.videoView.isReady()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }

        }
        activity.updateChannelInfo();
    }
}
