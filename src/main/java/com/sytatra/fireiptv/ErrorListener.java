package com.sytatra.fireiptv;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Error retries wait 6 s, longer than the 1 s after a completion; PreparedListener cancels a
 * pending retry.
 */
class ErrorListener implements MediaPlayer.OnErrorListener {
    final MainActivity activity;

    ErrorListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("main", "onError " + what +" " +extra);
        Log.e("main", "onError, again ");
        // Playback is retried after 6 s. Returning true marks the error as handled, so MediaPlayer
        // does not also call onCompletion.
        activity.handler.postDelayed(activity.playAgainTask, 6000);
        return true;
    }
}
