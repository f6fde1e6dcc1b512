package com.sytatra.fireiptv;

import android.media.MediaPlayer;
import android.util.Log;

class InfoListener implements MediaPlayer.OnInfoListener {
    final MainActivity activity;

    InfoListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                //播放缓冲
                Log.i("main", "onInfo, buffering start ");
                // A retry is scheduled if buffering lasts 8 s, and buffering end cancels it.
                activity.handler.postDelayed(activity.playAgainTask, 8000);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                //播放缓冲结束
                Log.i("main", "onInfo, buffering end ");
                activity.handler.removeCallbacks(activity.playAgainTask);
                break;
        }
        // Returning false leaves the info event unhandled for any other listener.
        return false;
    }
}
