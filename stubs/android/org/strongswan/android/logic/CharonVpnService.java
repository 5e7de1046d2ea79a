/*
 * Stand-in for the strongSwan VPN engine's VpnService (native code that can't run here): it takes
 * the profile that VpnStateService was given and reports the connection up, or down when the
 * profile lacks a gateway or credentials. No tunnel is built. While up it runs the app's
 * ConnectivityChecker, whose restart request connects again.
 */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.jalmelor.services.app.ConnectivityChecker;

import org.strongswan.android.data.VpnProfile;

public class CharonVpnService extends VpnService implements ServiceConnection {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VpnStateService stateService;
    private VpnProfile profile;
    private ConnectivityChecker checker;
    private boolean startPending;

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stateService != null) {
            connect();
        } else {
            startPending = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        stateService = ((VpnStateService.LocalBinder) binder).getService();
        stateService.engine = this;
        if (startPending) {
            startPending = false;
            connect();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        stateService = null;
    }

    private void connect() {
        VpnProfile next = stateService.takeNextProfile();
        if (next != null) {
            profile = next;
        }
        if (profile == null || TextUtils.isEmpty(profile.getGateway())
                || TextUtils.isEmpty(profile.getUsername()) || TextUtils.isEmpty(profile.getPassword())) {
            stop();
            stateService.setState(VpnStateService.State.DISABLED);
            return;
        }
        stateService.setState(VpnStateService.State.CONNECTED);
        if (checker == null) {
            checker = new ConnectivityChecker(this);
            checker.start();
            checker.prepareHandler();
        }
        checker.startChecking();
    }

    /**
     * The connection lost connectivity: connect again. Called from the checker's thread.
     */
    public void requestRestart() {
        handler.post(() -> {
            if (stateService != null && profile != null) {
                stateService.setState(VpnStateService.State.CONNECTING);
                connect();
            }
        });
    }

    void stop() {
        if (checker != null) {
            checker.stopChecking();
            checker.quit();
            checker = null;
        }
        profile = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (checker != null) {
            checker.quit();
        }
        unbindService(this);
        super.onDestroy();
    }
}
