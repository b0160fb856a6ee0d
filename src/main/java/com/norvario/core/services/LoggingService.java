/*
 * Android service that cannot be bound, because onBind returns null. When the app's task is
 * removed, onTaskRemoved only writes a debug log line.
 */
package com.norvario.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LoggingService extends Service {

    public LoggingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("LOGGING", "caching...");
    }

}
