/*
 * Stand-in for the strongSwan VPN engine's connection types.
 */
package org.strongswan.android.data;

public enum VpnType {
    /** IKEv2 with EAP: user name and password. */
    IKEV2_EAP
}
