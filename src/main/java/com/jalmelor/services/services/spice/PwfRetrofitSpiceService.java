/*
 * Runs the app's network requests as a foreground Android service. onCreate registers
 * MobileService, creates the notification channel and starts in the foreground with
 * createDefaultNotification's notification. The Retrofit builder uses an OkHttp client with
 * UserAgentInterceptor and a logger, and takes its base URL from PWFSpiceServiceConfig, which must
 * be initialised first.
 */
package com.jalmelor.services.services.spice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import buildinfo.BuildUtils;

import com.jalmelor.services.R;
import com.jalmelor.services.services.BodyCallAdapterFactory;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.UserAgentInterceptor;
import com.jalmelor.services.utilities.AndroidUtils;
import com.jalmelor.services.utilities.HttpLogger;
import com.jalmelor.services.utilities.robospice.retrofit.RetrofitGsonSpiceService;

import logging.DebugLog;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class PwfRetrofitSpiceService extends RetrofitGsonSpiceService {

    /**
     * Static and shared by every instance, so it must be set before onCreate for the foreground
     * notification to carry it.
     */
    private static PendingIntent pendingIntent;
    private static final String CHANNEL_ID = "PwfRetrofitSpiceService";
    /**
     * Identifies the foreground notification; startForeground needs a nonzero id.
     */
    private static final int NOTIFICATION_ID = 1677486553;

    private void createNotificationChannel() {
        // Channels exist only from API 26; below that, the channel id given to NotificationCompat
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            CharSequence channelName = getString(R.string.notif_channel_request);
            // Re-creating an existing channel with the same values does nothing, so repeated
            // service starts are harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void setPendingIntent(PendingIntent pendingIntent) {
        PwfRetrofitSpiceService.pendingIntent = pendingIntent;
    }

    @Override
    public Notification createDefaultNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Without a pending intent, the builder gets only the channel: no title, text, icon or tap
        // action.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(getString(R.string.notif_title, AndroidUtils.getApplicationName(this)))
                    .setContentText(getText(R.string.notif_text));
        }

        return builder.build();
    }

    @Override
    protected Retrofit.Builder createRestAdapterBuilder() {

        // Adding response logging interceptor

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        // BODY logs full request and response bodies; NONE turns this interceptor off in non-debug
        // builds.
        if (BuildUtils.isDebug()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // Application interceptors run in the order added, so logging sees each request after
        // UserAgentInterceptor has handled it.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(this))
                .addInterceptor(interceptor)
                .build();

        // Retrofit rejects a base URL whose path does not end in a slash, so the configured URL
        // must end with one.
        return new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .client(okHttpClient)
                .addCallAdapterFactory(new BodyCallAdapterFactory())
                .addConverterFactory(getConverterFactory());
    }

    @Override
    protected String getServerUrl() {
        return PWFSpiceServiceConfig.getInstance().getUrl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(MobileService.class);
        // Must come before startForeground, because from API 26 the notification has to name a
        // channel that already exists.
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, createDefaultNotification());
        DebugLog.log("Service started in foreground");
    }

}
