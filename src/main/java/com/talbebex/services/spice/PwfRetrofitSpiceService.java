/*
 * Runs a RoboSpice background service in the foreground that makes Retrofit calls to the URL taken
 * from PWFSpiceServiceConfig. onCreate registers the MobileService interface, creates a
 * minimum-importance notification channel on API 26+, and then starts in the foreground. The
 * foreground notification gets its content only if a PendingIntent was stored earlier through the
 * static setPendingIntent. createRestAdapterBuilder checks the base URL, builds an OkHttp client
 * with user-agent and logging interceptors, and attaches a body call adapter plus the converter
 * factory from the superclass.
 */
package com.talbebex.services.spice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalmelor.services.R;
import com.jalmelor.services.services.BodyCallAdapterFactory;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.UserAgentInterceptor;
import com.jalmelor.services.services.spice.PWFSpiceServiceConfig;
import com.jalmelor.services.utilities.HttpLogger;
import com.jalmelor.services.utilities.robospice.retrofit.RetrofitGsonSpiceService;

import java.util.List;
import java.util.Objects;

import lib.bridge.core.state.Bridge;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

import timber.log.Timber;

public class PwfRetrofitSpiceService extends RetrofitGsonSpiceService {

    private static final String CHANNEL_ID = "PwfRetrofitSpiceService";
    private static final int NOTIFICATION_ID = 1677486553;
    /**
     * Shared by every instance and read only when the notification is built, so it must be set
     * before the service is created to have any effect.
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
            // The app name fills the title format: a label resource id of 0 means there is no
            // localized resource, so the plain nonLocalizedLabel is used instead.
            builder.setContentTitle(getString(R.string.notif_title,
                    (applicationInfo.labelRes == 0
                        ? applicationInfo.nonLocalizedLabel.toString()
                        : getString(applicationInfo.labelRes))))
                .setContentText(getText(R.string.notif_text));
        }
        return builder.build();
    }

    @Override
    public Retrofit.Builder createRestAdapterBuilder() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        HttpLoggingInterceptor.Level level;
        // Full request and response bodies are logged only in debug builds of the bridge state;
        // otherwise logging is switched off.
        if (Bridge.debug) {
            level = HttpLoggingInterceptor.Level.BODY;
        } else {
            level = HttpLoggingInterceptor.Level.NONE;
        }
        Objects.requireNonNull(level, "level == null. Use Level.NONE instead.");
        loggingInterceptor.setLevel(level);

        Retrofit.Builder restAdapterBuilder = new Retrofit.Builder();
        String serverUrl = getServerUrl();
        Objects.requireNonNull(serverUrl, "baseUrl == null");
        // HttpUrl.get parses the string and rejects malformed URLs before the slash check runs.
        HttpUrl baseUrl = HttpUrl.get(serverUrl);
        List<String> pathSegments = baseUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        restAdapterBuilder.baseUrl(baseUrl);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new UserAgentInterceptor(this));
        // Application interceptors run in the order they were added, so the logger sees the
        // request as UserAgentInterceptor left it.
        clientBuilder.addInterceptor(loggingInterceptor);
        restAdapterBuilder.client(clientBuilder.build());

        restAdapterBuilder.addCallAdapterFactory(new BodyCallAdapterFactory());
        Converter.Factory converterFactory = getConverterFactory();
        List<Converter.Factory> converterFactories = restAdapterBuilder.converterFactories();
        Objects.requireNonNull(converterFactory, "factory == null");
        // Appending to the builder's own converter list has the same effect as
        // addConverterFactory, with the same null check done just above.
        converterFactories.add(converterFactory);
        return restAdapterBuilder;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Minimum importance keeps the required foreground notification as unobtrusive as the
            // platform allows.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(R.string.notif_channel_request), importance);
            // Register the channel with the system
            NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Must be called before the service starts, because createDefaultNotification reads this value
     * only once, during onCreate.
     */
    public static void setPendingIntent(PendingIntent pendingIntent) {
        PwfRetrofitSpiceService.pendingIntent = pendingIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(MobileService.class);
        // The channel has to exist before startForeground, or the notification posted on
        // CHANNEL_ID has no channel on API 26+.
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, createDefaultNotification());
        Timber.i("Service started in foreground");
    }
}
