package p5;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

/**
 * Creates one kind of worker; the app's WorkerFactory hands each worker class to its factory.
 */
public interface ChildWorkerFactory {
    ListenableWorker create(Context context, WorkerParameters workerParams);
}
