/*
 * Each start command posts a notification in Util's channel, which opens MainActivity when tapped,
 * and runs the service in the foreground under one fixed id. START_STICKY asks the system to
 * re-create the service after its process is killed, and onDestroy's broadcast covers an explicit
 * stop. onBind returns null, so the service can be started but never bound.
 */
package com.solnolix.osts200;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps the app's process running in the foreground while the mat is watched. When it is
 * destroyed, RestarterBroadcastReceiver starts it again.
 */
public class OnClearFromRecentService extends Service {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel has to exist before the notification is posted, because from API 26 a
        // notification needs a channel.
        Util.createChannel(manager);
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        Notification notification = new NotificationCompat.Builder(this, Util.channelId)
                .setSmallIcon(R.drawable.btn_alarm)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.watching_the_mat))
                .setContentIntent(open)
                .build();
        // The same id on every start updates the one notification instead of adding another.
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent(this, RestarterBroadcastReceiver.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
