// Stand-in for Firebase Cloud Messaging: the service the host creates to deliver a push; the
// app overrides onMessageReceived, which the host calls on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Start intents deliver nothing here, unlike the real service.
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
