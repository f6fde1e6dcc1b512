package com.sytatra.fireiptv;

import android.content.DialogInterface;

/**
 * "稍后再试" of the network error dialog: leaves the app.
 */
class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only this activity is finished; which button was pressed is not checked.
        activity.finish();
    }
}
