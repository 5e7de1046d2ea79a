/*
 * Stand-in for the strongSwan VPN engine's security provider: the app registers it with
 * java.security.Security; it offers no services, as the engine stand-in uses no certificates.
 */
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "Local certificates of the VPN engine stand-in");
    }
}
