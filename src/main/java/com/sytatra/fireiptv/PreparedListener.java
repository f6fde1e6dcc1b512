package com.sytatra.fireiptv;

import android.media.MediaPlayer;
import android.util.Log;

import com.example.lanmeiiptv.MessageType;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MainActivity activity;

    PreparedListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("main", "onPrepared");
        // Pending timeout and retry tasks are cancelled so a stream that prepared successfully is
        // not restarted.
        activity.handler.removeCallbacks(activity.playNextTask);
        activity.handler.removeCallbacks(activity.playAgainTask);
        // These are sent only once preparation succeeds, so a source is registered only after it
        // has played.
        activity.sendMessage(MessageType.MESSAGE_HIDE_CHAN_NAME);
        activity.sendMessage(MessageType.MESSAGE_REGISTER_SOURCE);
    }
}
