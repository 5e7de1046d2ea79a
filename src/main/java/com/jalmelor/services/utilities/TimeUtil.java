/*
 * Gives monotonic milliseconds from System.nanoTime, truncated: 2,500,000 ns becomes 2.
 */
package com.jalmelor.services.utilities;

public class TimeUtil {
    public static final long NANOSECONDS_PER_MILLISECOND = 1000000l;

    public static long getCurrentTimeMillis() {
        return (long) (System.nanoTime() / (double) NANOSECONDS_PER_MILLISECOND);
    }
}
