/*
 * Sends exception reports to the server as deferred WorkManager jobs that run only while the
 * network is connected. enqueueReport turns an exception into an ErrorReport string stored under
 * "keyError". doWork later starts the shared SpiceManager once under a lock and sends a
 * LogVpnErrorRequest. It then blocks on a latch until a listener callback has set the result:
 * success, failure, or retry for network errors.
 */
package com.talbebex.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalmelor.services.data.ErrorReport;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.talbebex.services.LogVpnErrorRequest;
import com.talbebex.services.spice.PwfRetrofitSpiceService;

import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class ErrorReporter extends Worker {

    /**
     * Guards the one-time start of the shared SpiceManager so concurrent workers do not start it twice.
     */
    public static final Object lock = new Object();
    /**
     * One static manager serves all workers and is started lazily by the first doWork that finds
     * it stopped.
     */
    public static final SpiceManager spiceManager = new SpiceManager(
            PwfRetrofitSpiceService.class);
    /**
     * Written by the request callbacks and read in doWork only after the latch is released.
     */
    public Result result;

    public ErrorReporter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueReport(@NonNull Exception e) {
        Data data = new Data.Builder().putString("keyError",
                new ErrorReport(System.currentTimeMillis(), e.getClass().getSimpleName(),
                        e.getMessage()).toString()).build();
        WorkRequest errorReportRequest = new OneTimeWorkRequest.Builder(ErrorReporter.class)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .setInputData(data)
                .build();
        WorkManager.getInstance().enqueue(errorReportRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (lock) {
            if (!spiceManager.isStarted()) {
                spiceManager.start(getApplicationContext());
            }
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // The report string put in by enqueueReport becomes the request payload.
        final LogVpnErrorRequest request = new LogVpnErrorRequest(getInputData().getString("keyError"));
        final RequestListener callback = new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                BaseResponse responseInner = (BaseResponse) response;
                // A response is a success only when the server marks it ok; anything else is a
                // permanent failure that is not retried.
                ErrorReporter.this.result = responseInner.isOk() ? Result.success() :
                        Result.failure();
                if (!responseInner.isOk()) {
                    Timber.d("Failed to send error report. Response: [" + response + "]");
                }
                latch.countDown();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Both connectivity exceptions map to retry, so WorkManager reschedules the job
                // instead of dropping the report.
                if (spiceException instanceof NetworkException || spiceException instanceof NoNetworkException) {
                    ErrorReporter.this.result = Result.retry();
                } else {
                    Timber.e(spiceException, "Failed to send error report");
                    ErrorReporter.this.result = Result.failure();
                }
                latch.countDown();
            }
        };
        // Fire request
        spiceManager.execute(new CachedSpiceRequest<>(request, null, 0L), callback);
        try {
            // Blocks the worker thread until one of the two callbacks counts the latch down.
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Waiting for error reporting interrupted");
            result = Result.failure();
        }
        return result;
    }
}
