package com.sytatra.fireiptv;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The replay is posted rather than run, so PreparedListener can still cancel it.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    CompletionListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("main", "onCompletion, again ");
        // For a live stream, completion is treated as a failure and playback is retried after 1 s.
        activity.handler.postDelayed(activity.playAgainTask, 1000);
    }
}
