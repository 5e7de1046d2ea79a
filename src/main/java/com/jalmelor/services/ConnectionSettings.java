/*
 * A plain settings bean: a connect-now flag and a nested set of three booleans for the secure
 * Wi-Fi, unsecure Wi-Fi and cellular states. Only the nested class defines value equality; the
 * outer class keeps Object identity.
 */
package com.jalmelor.services;

import java.util.Objects;

@Deprecated
public class ConnectionSettings {

	private boolean connectNow;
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

	public void setEncryptionConnectionOptions(
			ServiceConnectionOptions encryptionConnectionOptions) {
		this.encryptionConnectionOptions = encryptionConnectionOptions;
	}

	public static class ServiceConnectionOptions {
		private boolean secureWiFiState;
		private boolean unsecureWiFiState;
		private boolean cellularState;

		/**
		 * Two option sets are equal only when all three flags match. Because the check uses
		 * instanceof, a subclass instance can also compare equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ServiceConnectionOptions)) return false;
			ServiceConnectionOptions that = (ServiceConnectionOptions) o;
			return secureWiFiState == that.secureWiFiState &&
					unsecureWiFiState == that.unsecureWiFiState &&
					cellularState == that.cellularState;
		}

		/**
		 * Hashes the same three flags that equals compares, so equal option sets give equal
		 * hashes.
		 */
		@Override
		public int hashCode() {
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
