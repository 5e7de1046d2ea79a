/*
 * Runs as a started-only foreground service driven by the intent action. "actionStart" makes sure
 * the "bgService" notification channel exists and puts the service in the foreground with a small
 * notification, and "actionStop" stops it.
 */
package com.talbebex.jalmelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.jalmelor.pwf.hybrid.R;

@Deprecated
public class BgService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind, so the service only works through start calls.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "actionStart":
                // Notification channels exist only from API 26 (O); below that, NotificationCompat
                // ignores the channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager service = getSystemService(NotificationManager.class);
                    NotificationChannel notificationChannel = new NotificationChannel("bgService", getString(R.string.channel_bgService), NotificationManager.IMPORTANCE_LOW);
                    service.createNotificationChannel(notificationChannel);
                }

                Notification notification = new NotificationCompat.Builder(this, "bgService")
                        .setContentText(getString(R.string.bgService_notificationText))
                        .setSmallIcon(R.drawable.ic_notification)
                        .build();

                startForeground(1732766384, notification);
                break;
            case "actionStop":
                stopSelf();
                break;
        }
        // If the process is killed after this call, the system restarts the service and delivers
        // the last intent again.
        return START_REDELIVER_INTENT;
    }
}
