/*
 * Stand-in for the strongSwan VPN engine's state service (a device-level service that can't run
 * here): it holds the connection state, starts the engine (CharonVpnService) with the profile it
 * is given and tells its listeners of every change. No tunnel is built.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.strongswan.android.data.VpnProfile;

public class VpnStateService extends Service {

    public enum State {
        DISABLED,
        /** Waiting for the server's answer that the profile is built from. */
        REQUEST_CONFIG,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    private State state = State.DISABLED;
    private VpnProfile nextProfile;
    private VpnProfile profile;
    CharonVpnService engine;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public State getState() {
        return state;
    }

    /**
     * The profile of the connection in use or being made.
     */
    public VpnProfile getProfile() {
        return profile;
    }

    /**
     * Called on the main thread.
     */
    public void setState(State state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        for (VpnStateListener listener : listeners) {
            listener.stateChanged();
        }
    }

    /**
     * Connects with this profile: the engine takes it when it starts.
     */
    public void setNextProfile(VpnProfile profile) {
        nextProfile = profile;
        this.profile = profile;
        setState(State.CONNECTING);
        startService(new Intent(this, CharonVpnService.class));
    }

    VpnProfile takeNextProfile() {
        VpnProfile profile = nextProfile;
        nextProfile = null;
        return profile;
    }

    /**
     * The server gave no profile to connect with.
     */
    public void failConfigRequest() {
        setState(State.DISABLED);
    }

    public void disconnect() {
        setState(State.DISCONNECTING);
        nextProfile = null;
        if (engine != null) {
            engine.stop();
        }
        setState(State.DISABLED);
    }
}
