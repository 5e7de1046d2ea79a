package com.talbebex.services.spice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import b.d.j.i_2;
import b.e.a.b_2;
import b.e.b.a.f_2;

import com.talbebex.services.BodyCallAdapterFactory;
import com.talbebex.services.MobileService;
import com.talbebex.services.UserArgentInterceptor;

import f.v;
import f.z;

import i.c0;
import i.h;

import java.util.List;
import java.util.Objects;

public class PwfRetrofitSpiceService extends b.d.j.o.j.a_2 {

    private static final String CHANNEL_ID = "PwfRetrofitSpiceService";
    /**
     * Fixed id, so every start of this service reuses the same foreground notification slot.
     */
    private static final int NOTIFICATION_ID = 1677486553;
    /**
     * Shared by all instances and read each time a notification is built; setting it later does
     * not change a notification already shown.
     */
    private static PendingIntent pendingIntent;

    @Override
    public String getServerUrl() {
        return PWFSpiceServiceConfig.getInstance().getUrl();
    }

    @Override
    public Notification createDefaultNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                CHANNEL_ID);
        // Without a pending intent the notification is left empty
        if (pendingIntent != null) {
            ApplicationInfo applicationInfo;
            builder.setContentIntent(pendingIntent)
                .setSmallIcon(getApplicationInfo().icon);
            applicationInfo = getApplicationInfo();
            // A labelRes of 0 means the label has no string resource, so the plain label text is
            // used instead.
            builder.setContentTitle(getString(b_2.notif_title,
                    (applicationInfo.labelRes == 0
                        ? applicationInfo.nonLocalizedLabel.toString()
                        : getString(applicationInfo.labelRes))))
                .setContentText(getText(b_2.notif_text));
        }
        return builder.build();
    }

    @Override
    public c0.a_2 createRestAdapterBuilder() {
        f.m0.a_2 loggingInterceptor = new f.m0.a_2(new i_2());
        f.m0.a_2.a_3 level;
        if (f_2.b) {
            level = f.m0.a_2.a_3.BODY;
        } else {
            level = f.m0.a_2.a_3.NONE;
        }
        // level is always assigned just above, so this check never throws.
        Objects.requireNonNull(level, "level == null. Use Level.NONE instead.");
        loggingInterceptor.c = level;

        c0.a_2 restAdapterBuilder = new c0.a_2();
        String serverUrl = getServerUrl();
        Objects.requireNonNull(serverUrl, "baseUrl == null");
        v.a_2 urlBuilder = new v.a_2();
        urlBuilder.c(null, serverUrl);
        v baseUrl = urlBuilder.a();
        List<String> pathSegments = baseUrl.f_4;
        // The base URL must end in a slash, which leaves an empty last path segment; a server URL
        // ending in "/api/" passes, one ending in "/api" is rejected here.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        restAdapterBuilder.c = baseUrl;

        z.b_2 clientBuilder = new z.b_2();
        // The user agent interceptor is added before the logging one; application interceptors run
        // in the order they were added.
        clientBuilder.d.add(new UserArgentInterceptor(this));
        clientBuilder.d.add(loggingInterceptor);
        restAdapterBuilder.b = new z(clientBuilder);

        restAdapterBuilder.e.add(new BodyCallAdapterFactory());
        h.a_2 converterFactory = getConverterFactory();
        List<h.a_2> converterFactories = restAdapterBuilder.d;
        Objects.requireNonNull(converterFactory, "factory == null");
        converterFactories.add(converterFactory);
        return restAdapterBuilder;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Minimum importance keeps the required foreground notification as unobtrusive as the
            // system allows.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(b_2.notif_channel_request), importance);
            // Register the channel with the system
            NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void setPendingIntent(PendingIntent pendingIntent) {
        PwfRetrofitSpiceService.pendingIntent = pendingIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(MobileService.class);
        createNotificationChannel();
        // The channel must exist before this call; on API 26+ a foreground notification posted to
        // a missing channel is rejected.
        startForeground(NOTIFICATION_ID, createDefaultNotification());
        j.a.a_2.f("Service started in foreground");
    }
}
