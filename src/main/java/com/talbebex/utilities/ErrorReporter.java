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

import b.d.j.o.c_2;
import b.d.j.o.e.a_2;
import b.d.j.o.g.b.b_2;

import com.talbebex.services.LogVpnErrorRequest;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.spice.PwfRetrofitSpiceService;

import java.util.concurrent.CountDownLatch;

public class ErrorReporter extends Worker {

    /**
     * Guards the one-time start of the shared logger so concurrent workers do not start it twice.
     */
    public static final Object lock = new Object();
    public static final c_2 logger = new c_2(
            PwfRetrofitSpiceService.class);
    public Result result;

    public ErrorReporter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueReport(@NonNull Exception e) {
        // The key "keyError" must match the one read in doWork; the exception message may be null.
        Data data = new Data.Builder().putString("keyError",
                new b.d.c.a_2(System.currentTimeMillis(), e.getClass().getSimpleName(),
                        e.getMessage()).toString()).build();
        // The work runs only once a network connection is available.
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
            if (!logger.e()) {
                logger.j(getApplicationContext());
            }
        }
        // doWork blocks on this latch until one callback fires; every callback path counts it down
        // exactly once.
        final CountDownLatch latch = new CountDownLatch(1);
        final LogVpnErrorRequest request = new LogVpnErrorRequest(getInputData().getString("keyError"));
        final b.d.j.o.i.l.c_2 callback = new b.d.j.o.i.l.c_2() {
            @Override
            public void onRequestSuccess(Object response) {
                BaseResponse responseInner = (BaseResponse) response;
                // Written on the callback thread; countDown happens before await returns, so
                // doWork sees this value.
                ErrorReporter.this.result = responseInner.isOk() ? Result.success() :
                        Result.failure();
                if (!responseInner.isOk()) {
                    j.a.a_2.a("Failed to send error report. Response: [" + response + "]");
                }
                latch.countDown();
            }

            @Override
            public void onRequestFailure(b_2 spiceException) {
                // Only these two exception types ask WorkManager to retry; any other failure is
                // final.
                if (spiceException instanceof a_2 || spiceException instanceof b.d.j.o.e.b_2) {
                    ErrorReporter.this.result = Result.retry();
                } else {
                    j.a.a_2.b(spiceException, "Failed to send error report");
                    ErrorReporter.this.result = Result.failure();
                }
                latch.countDown();
            }
        };
        // Fire request
        logger.b(new b.d.j.o.i.a_2<>(request, 0L), callback);
        try {
            latch.await();
        } catch (InterruptedException e) {
            j.a.a_2.b(e, "Waiting for error reporting interrupted");
            // An interrupt ends the work as failed rather than retried.
            result = Result.failure();
        }
        return result;
    }
}
