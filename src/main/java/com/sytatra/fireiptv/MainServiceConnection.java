package com.sytatra.fireiptv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for the LocalBinder of a LetvService running in this process.
        activity.letvService = ((LetvService.LocalBinder) service).getService();
        activity.serviceBound = true;
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared together, so serviceBound tells whether letvService can be used.
        activity.letvService = null;
        activity.serviceBound = false;
    }
}
