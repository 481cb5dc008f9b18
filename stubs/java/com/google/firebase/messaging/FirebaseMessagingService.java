// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService): an
// Android Service; each start command is one push message, whose string extras are its data and
// whose extras "gcm.notification.title" / "gcm.notification.body" its notification. As with FCM,
// onMessageReceived runs on a background thread, messages in arrival order.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {

    private static final String TITULO = "gcm.notification.title";
    private static final String CUERPO = "gcm.notification.body";

    private final ExecutorService hilo = Executors.newSingleThreadExecutor();

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Only these two keys are dropped; FCM also drops its other reserved "gcm." and
            // "google." keys from getData.
            if (!key.equals(TITULO) && !key.equals(CUERPO)) {
                data.put(key, extras.getString(key));
            }
        }
        final RemoteMessage remoteMessage = new RemoteMessage(data, extras.getString(TITULO), extras.getString(CUERPO));

        hilo.execute(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(remoteMessage);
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
