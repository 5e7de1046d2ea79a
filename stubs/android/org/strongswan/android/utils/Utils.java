/*
 * Stand-in for the strongSwan VPN engine's utilities: what the app's certificate store calls.
 */
package org.strongswan.android.utils;

public class Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex, two digits a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
