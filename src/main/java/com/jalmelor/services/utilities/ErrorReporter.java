/*
 * Sends a VPN error report to the server in the background through WorkManager. logVpnError turns
 * the exception into work input data and enqueues a one-time job that waits for a network
 * connection. doWork then posts the report with a RoboSpice manager shared by all workers and
 * blocks until the request listener picks a success, retry or failure result.
 */
package com.jalmelor.services.utilities;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalmelor.services.data.ErrorReport;
import com.jalmelor.services.services.LogVpnErrorRequest;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.CountDownLatch;

import logging.DebugLog;

public class ErrorReporter extends Worker {

    private static final String TAG = "ErrorReporter";
    private static final String KEY_ERROR = "keyError";
    /**
     * Guards the check-then-start of the shared manager so two workers running at once cannot both
     * start it.
     */
    private static final Object spiceManagerLock = new Object();
    /**
     * One manager for every worker instance; doWork starts it on first use.
     */
    private static final SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
    /**
     * Written by the request listener and read by doWork once the latch is released.
     */
    private ListenableWorker.Result result;

    public ErrorReporter(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void logVpnError(Exception e) {
        // Only the current time, the exception's simple class name and its message go into the
        // report; no stack trace is sent.
        String errorString = new ErrorReport(System.currentTimeMillis(), e.getClass().getSimpleName(), e.getMessage()).toString();
        Data serializationData = new Data.Builder().putString(KEY_ERROR, errorString).build();
        WorkRequest request = new OneTimeWorkRequest
                .Builder(ErrorReporter.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(serializationData)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    @Override
    public ListenableWorker.Result doWork() {
        synchronized (spiceManagerLock) {
            if (!spiceManager.isStarted()) {
                spiceManager.start(getApplicationContext());
            }
        }

        // Blocks the worker thread until the request listener has set the result
        CountDownLatch countDownLatch = new CountDownLatch(1);
        spiceManager.execute(new LogVpnErrorRequest(getInputData().getString(KEY_ERROR)), new RequestListener<BaseResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (spiceException instanceof NetworkException || spiceException instanceof NoNetworkException) {
                    // Network errors ask WorkManager to run the job again later; any other error
                    // drops the report for good.
                    result = ListenableWorker.Result.retry();
                } else {
                    DebugLog.error(spiceException, "Failed to send error report");
                    result = ListenableWorker.Result.failure();
                }

                // The countdown must run on every listener path, or doWork would wait on the latch
                // forever.
                countDownLatch.countDown();
            }

            @Override
            public void onRequestSuccess(BaseResponse logVpnErrorResponse) {
                // A response that arrives but is not OK is treated as final and is not retried.
                if (logVpnErrorResponse.isOk()) {
                    result = ListenableWorker.Result.success();
                } else {
                    DebugLog.log("Failed to send error report. Response: [" + logVpnErrorResponse + "]");
                    result = ListenableWorker.Result.failure();
                }

                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            DebugLog.error(e, "Waiting for error reporting interrupted");
            // An interrupted wait gives up on this report instead of retrying it.
            result = ListenableWorker.Result.failure();
        }
        return result;
    }
}
