package com.sytatra.fireiptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "设置网络" of the network error dialog: opens the system's network settings.
 */
class NetworkSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final Context context;

    NetworkSettingsListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The settings screen is started through context; the dialog is not dismissed here.
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
