package lib.bridge.core.state;

import android.os.AsyncTask;

import lib.vpn.connection.ConnectionChangeReceiver;

/**
 * Start-up work kept off the main thread: applies the auto-protection state once. A lock given to
 * it is notified when the work is done.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final Object lock;

    public StartupTask(Object lock) {
        this.lock = lock;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectionChangeReceiver.applyAutoState(Bridge.context);
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        return null;
    }
}
