/*
 * Stand-in for the app's API server: one account as the stand-in keeps it in memory (password,
 * devices, plan, services and usage sessions). See ApiServer.
 */
package stub.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Account {
    static final long DAY = 24 * 3600 * 1000L;

    final String email;
    /** Current encrypted password; null for an account made without one. */
    String encrypted;
    /** Encrypted passwords replaced by change_password, so verify_password can tell "changed" from "wrong". */
    final Set<String> former = new HashSet<>();
    long passwdTime;
    /** devid to device name, in registration order. */
    final Map<String, String> devices = new LinkedHashMap<>();
    int deviceLimit = 5;
    boolean trial = true;
    /** 0 = pay-as-you-go, 1 = subscription. */
    int accountType = 1;
    /** End of the trial or subscription, epoch ms. */
    long end = System.currentTimeMillis() + 7 * DAY;
    double quotaMb = 2048;
    /** Service id to on/off. */
    final Map<String, Boolean> services = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();

    Account(String email, String encrypted) {
        this.email = email;
        this.encrypted = encrypted;
        services.put("10", true);
        services.put("100000", false);
        services.put("1000000", true);
        services.put("10000000", false);
    }

    boolean service(String id) {
        return Boolean.TRUE.equals(services.get(id));
    }

    double usedMb(long now) {
        double used = 0;
        for (Session s : sessions) {
            used += s.traffic(now);
        }
        return used;
    }

    /** A pay-as-you-go account ends with its quota, the others with their end date. */
    boolean expired(long now) {
        return accountType == 0 ? usedMb(now) >= quotaMb : end <= now;
    }

    String serial(String devId) {
        return ApiServer.hex(email + "|" + devId).substring(0, 16);
    }

    String token() {
        return ApiServer.hex(email + "|" + encrypted + "|page").substring(0, 24);
    }

    /** One connection of a device: set up by setup_connection (active until the next one) or seeded. */
    static class Session {
        final String devId;
        final long start;
        /** -1 while active. */
        long end = -1;
        /** -1 = derived from the duration (1 MB a minute). */
        double trafficMb = -1;

        Session(String devId, long start) {
            this.devId = devId;
            this.start = start;
        }

        long seconds(long now) {
            return ((end < 0 ? now : end) - start) / 1000;
        }

        double traffic(long now) {
            return trafficMb >= 0 ? trafficMb : seconds(now) / 60.0;
        }
    }
}
