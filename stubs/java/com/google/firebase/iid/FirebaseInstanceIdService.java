// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceIdService): an Android
// Service; each start command announces a token change, and onTokenRefresh runs on a background
// thread as with Firebase.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseInstanceIdService extends Service {

    private final ExecutorService hilo = Executors.newSingleThreadExecutor();

    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        hilo.execute(new Runnable() {
            @Override
            public void run() {
                onTokenRefresh();
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        hilo.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
