/*
 * Runs one init request in the background through a RoboSpice SpiceManager while the work is shown
 * as a foreground notification. doWork first asks for foreground status with a low-importance
 * ongoing notification, then loadVPNSettings starts a manager, executes an init request built with
 * the injected VPN state callback, and blocks on a latch until the listener has set the result
 * field. Connectivity failures become retry, other failures become failure, and success becomes
 * success.
 */
package com.jalmelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalmelor.core.bean.InitBean;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.concurrent.CountDownLatch;

import p5.ChildWorkerFactory;
import v5.VpnStateCallback;
import logging.DebugLog;

public class InitRequestWorker extends Worker {

    private final static String KEY_RESULT = "result";
    /**
     * Used both to create the channel and to build the notification; on API 26 and later the two
     * must match for the notification to show.
     */
    private static final String NOTIFICATION_CHANNEL = "org.strongswan.android.CharonVpnService.VPN_STATE_NOTIFICATION";
    private VpnStateCallback sharedVpnState;
    /**
     * Written inside a listener callback and read after the latch opens; the countDown/await pair
     * makes the write visible to the waiting worker thread.
     */
    private Result result;

    public InitRequestWorker(
            VpnStateCallback vpnStateCallback,
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
        this.sharedVpnState = vpnStateCallback;
    }

    private ForegroundInfo createForegroundInfo() {
        return new ForegroundInfo(5, createNotification());
    }

    /**
     * Build the notification that we display as a foreground service.
     */
    private Notification createNotification() {
        createNotificationChannel();
        return new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL)
                .setContentTitle("Init VPN")
                .setTicker("Init VPN")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
    }

    /**
     * Create the notification channel (if required)
     */
    private void createNotificationChannel() {
        int importance = NotificationManager.IMPORTANCE_LOW;

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = getApplicationContext();
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    context.getString(R.string.permanent_notification_name), importance);
            channel.setDescription(context.getString(
                    R.string.permanent_notification_description));
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private Result loadVPNSettings() {
        Context context = getApplicationContext();

        // A new manager for each run, stopped in the finally block once the wait ends, whatever
        // the outcome.
        SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        if (!spiceManager.isStarted()) {
            spiceManager.start(context);
        }


        // A count of one, because exactly one of the two callbacks runs and releases the worker
        // thread.
        final CountDownLatch latch = new CountDownLatch(1);

        InitRequestHelper.InitRequest request = new InitRequestHelper.InitRequest(sharedVpnState);
        spiceManager.execute(request, new InitRequestHelper.PendingInitRequestListener() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                // Connectivity problems ask WorkManager to schedule the work again; any other
                // exception is logged and ends the work as failed.
                if (spiceException instanceof NetworkException || spiceException instanceof NoNetworkException) {
                    result = Result.retry();
                    latch.countDown();
                } else {
                    DebugLog.logError(spiceException);
                    result = Result.failure();
                    latch.countDown();
                }
            }

            @Override
            public void onRequestSuccess(InitBean initBean) {
                super.onRequestSuccess(initBean);
                result = Result.success();
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            DebugLog.error(e, "Waiting for error reporting interrupted");
            // An interrupted wait counts as failure, whatever the request later does.
            return Result.failure();
        } finally {
            spiceManager.shouldStop();
        }

        return result;

    }

    @Override
    public Result doWork() {
        try {
            // Requested before the request starts, so the work is in the foreground for the length
            // of the blocking wait.
            setForegroundAsync(createForegroundInfo());
            return loadVPNSettings();
        } catch (Throwable tr) {
            DebugLog.logError(tr);
            return Result.failure();
        }
    }

    /**
     * Lets the worker be built from only the context and parameters WorkManager hands over; the
     * implementing factory supplies the VPN state callback.
     */
    public interface Factory extends ChildWorkerFactory {
        @Override
        ListenableWorker create(Context context, WorkerParameters workerParams);
    }
}
