/*
 * Sets up WorkManager by hand, with a worker factory looked up by worker class name. initialize is
 * meant to run once at start-up, because WorkManager.initialize throws if WorkManager is already
 * initialized.
 */
package lib.base.startup;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.services.InitRequestWorker;
import com.jalmelor.services.InitRequestWorker_Factory;
import com.jalmelor.services.InitRequestWorker_Factory_Impl;

import java.util.HashMap;
import java.util.Map;

import p5.ChildWorkerFactory;

/**
 * Start-up of the app's libraries: gives WorkManager the app's WorkerFactory, which creates each
 * worker through its ChildWorkerFactory (the others by WorkManager's default).
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Application application) {
        final Map<String, ChildWorkerFactory> factories = new HashMap<>();
        // InitRequestWorker is the only entry. Its supplier reads the init params from the
        // application's config holder each time it is called, so the application must be a
        // JalmeLorApplication.
        factories.put(InitRequestWorker.class.getName(), InitRequestWorker_Factory_Impl.create(
                InitRequestWorker_Factory.create(
                        () -> ((JalmeLorApplication) application).getConfigHolder().getInitParams())).get());
        WorkManager.initialize(application, new Configuration.Builder()
                .setWorkerFactory(new WorkerFactory() {
                    @Override
                    public ListenableWorker createWorker(@NonNull Context context,
                            @NonNull String workerClassName, @NonNull WorkerParameters params) {
                        // An unknown class name returns null, which is how a WorkerFactory tells
                        // WorkManager it does not handle that worker.
                        ChildWorkerFactory factory = factories.get(workerClassName);
                        return factory == null ? null : factory.create(context, params);
                    }
                })
                .build());
    }
}
