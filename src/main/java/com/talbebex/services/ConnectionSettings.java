/*
 * Plain data holder for a connect-now flag and one set of connection options.
 * ServiceConnectionOptions keeps three booleans for secure Wi-Fi, unsecure Wi-Fi and cellular, and
 * compares by value. Two instances with the same three flags are equal and hash alike, so they
 * behave as one key in hash-based collections.
 */
package com.talbebex.services;

import java.util.Objects;

public class ConnectionSettings {
    /**
     * Defaults to false until set.
     */
    private boolean connectNow;
    /**
     * Null until set.
     */
    private ServiceConnectionOptions encryptionConnectionOptions;

    public boolean getConnectNow() {
        return connectNow;
    }

    public ServiceConnectionOptions getEncryptionConnectionOptions() {
        return encryptionConnectionOptions;
    }

    public void setConnectNow(boolean connectNow) {
        this.connectNow = connectNow;
    }

    public void setEncryptionConnectionOptions(ServiceConnectionOptions encryptionConnectionOptions) {
        this.encryptionConnectionOptions = encryptionConnectionOptions;
    }

    public static class ServiceConnectionOptions {

        /**
         * All three default to false.
         */
        private boolean secureWiFiState;
        private boolean unsecureWiFiState;
        private boolean cellularState;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof returns false for null and also lets subclass instances compare equal.
            if (!(o instanceof ServiceConnectionOptions)) return false;
            ServiceConnectionOptions that = (ServiceConnectionOptions) o;
            return secureWiFiState == that.secureWiFiState &&
                    unsecureWiFiState == that.unsecureWiFiState &&
                    cellularState == that.cellularState;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, keeping the two consistent.
            return Objects.hash(secureWiFiState, unsecureWiFiState, cellularState);
        }

        public boolean isCellularState() {
            return cellularState;
        }

        public boolean isSecureWiFiState() {
            return secureWiFiState;
        }

        public boolean isUnsecureWiFiState() {
            return unsecureWiFiState;
        }

        public void setCellularState(boolean cellularState) {
            this.cellularState = cellularState;
        }

        public void setSecureWiFiState(boolean secureWiFiState) {
            this.secureWiFiState = secureWiFiState;
        }

        public void setUnsecureWiFiState(boolean unsecureWiFiState) {
            this.unsecureWiFiState = unsecureWiFiState;
        }
    }
}
