package com.sytatra.fireiptv;

import com.dorsavo.common.ProgressCallback;
import com.example.lanmeiiptv.MessageType;

class DownloadProgressCallback implements ProgressCallback {
    final MainActivity activity;

    DownloadProgressCallback(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onProgress(int percent) {
        // Forwards each percent to the activity as a download-progress message.
        activity.sendMessage(MessageType.MESSAGE_DOWNLOAD_PROGRESS, percent);
    }
}
