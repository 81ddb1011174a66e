/*
 * Passes a started intent's extras, minus "from", to onMessageReceived on the calling thread.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmListenerService, which no registry here serves. It takes
 * the intent the host starts it with (action com.google.android.c2dm.intent.RECEIVE, the message's
 * keys as extras) and hands the extras to onMessageReceived, the sender taken out under "from".
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
