/*
 * Stand-in for Firebase Cloud Messaging's service (a push service that can't be had here):
 * the push message arrives as the starting intent's string extras, which become the
 * RemoteMessage handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<String, String>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String chave : extras.keySet()) {
                Object valor = extras.get(chave);
                if (valor instanceof String) {
                    data.put(chave, (String) valor);
                }
            }
        }
        // Runs on the main thread here; Firebase calls this off it.
        onMessageReceived(new RemoteMessage(data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
