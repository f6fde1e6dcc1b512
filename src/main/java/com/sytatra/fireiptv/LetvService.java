package com.sytatra.fireiptv;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound service MainActivity connects to when serviceWanted is set. The LeTV streaming engine
 * behind it (the linkshell library) is a host that is not rebuilt here, so this is a plain bound
 * service whose binder hands back the service.
 */
public class LetvService extends Service {
    /**
     * One binder per service instance, so every bind gets the same object.
     */
    private final IBinder binder = new LocalBinder();

    class LocalBinder extends Binder {
        /**
         * Hands back the object itself, so it is usable only within this process.
         */
        LetvService getService() {
            return LetvService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
