/*
 * Describes the device's current connection for display: its name, its ConnectivityManager type
 * and a rough security rating. Each public method first asks ConnectivityManager for the active
 * network. A Wi-Fi connection is examined further through WifiManager, by matching scan results to
 * the connected SSID and, when scans give no answer, by reading the saved Wi-Fi configurations.
 * Results are user-facing strings paired with a SecurityType in NetworkSecurityDescription.
 */
package com.jalmelor.services.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalmelor.services.R;
import com.jalmelor.services.app.DebugFlags;

import java.util.List;

import logging.DebugLog;

public class NetworkUtilities
{

	/**
	 * Returns the Wi-Fi SSID without quotes, a resource string for mobile, no connection or an
	 * unreadable SSID, or the platform type name for other connections. On Wi-Fi a null SSID is
	 * returned as null.
	 */
	public static String getNetWorkName(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		String networkName = null;
		// A network that is still connecting counts as connected here, unlike in
		// isNetworkConnected.
		if ((activeNetInfo != null) && (activeNetInfo.isConnectedOrConnecting()))
		{
		

			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifiMan.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
				{
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					networkName = wifiInf.getSSID();

					// Android reports a named SSID wrapped in double quotes, so "Home" with quotes
					// comes back as Home. The length check keeps a one-character SSID from being
					// trimmed.
					if (!(networkName == null || networkName.length() <= 1) && networkName.charAt(0) == '\"' && networkName.charAt(networkName.length() - 1) == '\"')
					{
						networkName = networkName.substring(1, networkName.length() - 1);
					}
					else if ("<unknown ssid>".equals(networkName))
					{
						// The platform placeholder for an unreadable SSID is replaced with a
						// localized text.
						networkName = context.getString(R.string.unknown_ssid_text);
					}
				}
				else
				{
					networkName = context.getString(R.string.wifi_not_connected_text);
				}
				return networkName;
			}
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return context.getString(R.string.status_mobile_connection);
			}
			else
			{
				return activeNetInfo.getTypeName();
			}
		}
		else
		{
			return context.getString(R.string.status_no_internet);
		}
	}

	public static int getNetworkType(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// Returns a ConnectivityManager TYPE_ constant, or -1 when there is no active network. A
		// network that is not yet connected still reports its type.
		return activeNetInfo != null ? activeNetInfo.getType() : -1;
	}

	/**
	 * Without a connection the result is IS_NOT_CONNECTED with the no-internet text, and mobile
	 * and other types are labelled directly. Wi-Fi goes through scan results, saved configurations
	 * and the location check, and any exception there falls back to unsecured with the none text.
	 */
	public static NetworkSecurityDescription getNetworkSecurityType(Context context)
	{
		NetworkSecurityDescription networkSecurityDescription = NetworkSecurityDescription.getEmptyNetworkSecurityDescription(context);

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if ((activeNetInfo != null) && (activeNetInfo.isConnectedOrConnecting()))
		{
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				try
				{
					WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					List<ScanResult> scans = wifiMan.getScanResults();
					// Starts empty. If no scan matches the current SSID, the saved configuration
					// decides below, as when there are no scan results.
					networkSecurityDescription.securityTypeString = "";
					// A missing or empty scan list goes to the else branch, which checks the
					// location setting.
					if (scans != null && scans.size() > 0)
					{
						for (ScanResult scan : scans)
						{
							DebugLog.info(scan.SSID + " " + scan.capabilities);
							if (TextUtils.isEmpty(scan.SSID))
								continue;
							// WifiInfo gives the SSID in quotes while ScanResult does not, so
							// quotes are added before comparing; Home in a scan matches "Home"
							// with quotes.
							if (wifiInf.getSSID().equals('\"' + scan.SSID + '\"'))
							{
								// The tests run in this order and the first hit wins; WPA2 must
								// come before WPA because every WPA2 string also contains WPA. For
								// example [WPA2-PSK-CCMP][ESS] gives WPA/2 and secured, [WEP][ESS]
								// gives WEP and unsecured, and a bare [ESS] gives ESS and
								// unsecured.
								if (scan.capabilities.toUpperCase().contains("WPA2"))
								{
									if (DebugFlags.DEBUG_UTILITY)
										DebugLog.info("---Network " + scan.SSID + " is of security type: WPA/2");
									networkSecurityDescription.securityTypeString = "WPA/2";
									networkSecurityDescription.securityType = SecurityType.IS_SECURED_WIFI;
									break;
								}
								else if (scan.capabilities.toUpperCase().contains("WPA"))
								{
									if (DebugFlags.DEBUG_UTILITY)
									{
										DebugLog.info("---Network" + scan.SSID + " is of security type: WPA");
									}
									networkSecurityDescription.securityTypeString = "WPA";
									networkSecurityDescription.securityType = SecurityType.IS_SECURED_WIFI;
									break;
								}
								else if (scan.capabilities.toUpperCase().contains("WEP"))
								{
									if (DebugFlags.DEBUG_UTILITY)
									{
										DebugLog.info("---Network " + scan.SSID + " is of security type: WEP");
									}
									networkSecurityDescription.securityTypeString = "WEP";
									networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
									break;
								}
								else if (scan.capabilities.contains("VPN"))
								{
									// Unlike the other tests, the VPN match is case-sensitive
									// because these capabilities are not upper-cased.
									if (DebugFlags.DEBUG_UTILITY)
									{
										DebugLog.info("---Network " + scan.SSID + " is of security type: VPN");
									}
									networkSecurityDescription.securityTypeString = "VPN";
									networkSecurityDescription.securityType = SecurityType.IS_VPN_SECURED_CONNECTION;
									break;
								}
								else if (scan.capabilities.toUpperCase().contains("EAP"))
								{
									networkSecurityDescription.securityTypeString = "EAP";
									networkSecurityDescription.securityType = SecurityType.IS_SECURED_WIFI;
									break;
								}
								else if (scan.capabilities.toUpperCase().contains("ESS"))
								{
									networkSecurityDescription.securityTypeString = "ESS";
									networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
									break;
								}
								else
								{
									// No known keyword was found, so the saved configuration
									// decides. If none matches the SSID, the string stays empty
									// and the check after the loop applies.
									getSecurityDescriptionFromSavedWifi(context, wifiMan, wifiInf, networkSecurityDescription);
									break;
								}
							}
						}
						// A string that is still empty means no scan matched, or the saved lookup
						// found nothing. The result defaults to the none text and unsecured, then
						// a matching saved configuration may overwrite it.
						if (networkSecurityDescription.securityTypeString.isEmpty())
						{
							networkSecurityDescription.securityTypeString = context.getString(R.string.none_text);
							networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
							getSecurityDescriptionFromSavedWifi(context, wifiMan, wifiInf, networkSecurityDescription);
						}
					}
					else
					{
						// With no scan results and location on, the default is unsecured and may
						// be refined from the saved configuration. With location off, the result
						// is LOCATION_SERVICE_UNAVAILABLE and saved networks are not consulted.
						if (isLocationEnabled(context))
						{
							DebugLog.info("Can't determine security type of network. Fallback to unsecure type.");
							networkSecurityDescription.securityTypeString = context.getString(R.string.none_text);
							networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
							getSecurityDescriptionFromSavedWifi(context, wifiMan, wifiInf, networkSecurityDescription);
						}
						else
						{
							DebugLog.info("Can't determine security type of network because the location is disabled.");
							networkSecurityDescription.securityTypeString = context.getString(R.string.none_text);
							networkSecurityDescription.securityType = SecurityType.LOCATION_SERVICE_UNAVAILABLE;
						}
					}
				}
				catch (Exception e)
				{
					// Any failure while reading Wi-Fi data, including one from the
					// saved-configuration lookup, yields unsecured instead of propagating.
					DebugLog.warn(e, "Can't determine security type of network. Fallback to unsecure type.");
					networkSecurityDescription.securityTypeString = context.getString(R.string.none_text);
					networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
				}
			}
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				networkSecurityDescription.securityTypeString = context.getString(R.string.status_mobile_connection);
				networkSecurityDescription.securityType = SecurityType.IS_MOBILE_CONNECTION;
			}
			else
			{
				networkSecurityDescription.securityTypeString = activeNetInfo.getTypeName();
				networkSecurityDescription.securityType = SecurityType.IS_OTHER_CONNECTION;
			}
		}
		else
		{
			return NetworkSecurityDescription.getEmptyNetworkSecurityDescription(context);
		}

		return networkSecurityDescription;
	}

	/**
	 * Overwrites the description in place from each saved configuration whose SSID equals the
	 * connected one, compared as is. If several match, the last one wins; if none matches, the
	 * description is left untouched. Key management is checked in the order PSK, EAP or 802.1X,
	 * WEP key present, then open.
	 */
	private static void getSecurityDescriptionFromSavedWifi(Context context, WifiManager wifiMan, WifiInfo wifiInf, NetworkSecurityDescription networkSecurityDescription)
	{
		List<WifiConfiguration> configs = wifiMan.getConfiguredNetworks();
		for (WifiConfiguration config : configs)
		{
			if (wifiInf.getSSID().equals(config.SSID))
			{
				// The number in allowedKeyManagement corresponds to the
				// value in the WifiConfiguration.KeyMgmt
				// class.
				if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
				{
					networkSecurityDescription.securityTypeString = "WPA";
					networkSecurityDescription.securityType = SecurityType.IS_SECURED_WIFI;
				}
				else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
				{
					networkSecurityDescription.securityTypeString = "EAP";
					networkSecurityDescription.securityType = SecurityType.IS_SECURED_WIFI;
				}
				else if (config.wepKeys[0] != null)
				{
					// A non-null first WEP key marks a WEP network, rated unsecured as on the scan
					// path.
					networkSecurityDescription.securityTypeString = "WEP";
					networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
				}
				else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
				{
					networkSecurityDescription.securityTypeString = "None";
					networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
				}
				else
				{
					if (DebugFlags.DEBUG_UTILITY)
						DebugLog.info("---Network " + config.SSID + " is an unsecure network");
					networkSecurityDescription.securityTypeString = context.getString(R.string.none_text);
					networkSecurityDescription.securityType = SecurityType.IS_UNSECURED_WIFI;
				}
			}
		}
	}

	/**
	 * Stricter than the name and security checks: a network that is still connecting counts as not
	 * connected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return ((activeNetInfo != null) && (activeNetInfo.isConnected()));
	}

	/**
	* Location Service setting required to get Wi-Fi scan results
	*/
	public static boolean isLocationEnabled(Context context)
	{
		int locationMode = 0;
		try
		{
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
		}
		catch (Settings.SettingNotFoundException e)
		{
			DebugLog.logException(e);
			// A missing setting is treated as location off.
			return false;
		}
		// Any mode other than off counts as enabled.
		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}

	/**
	 * Mutable result pair filled in by getNetworkSecurityType: a display string and a
	 * SecurityType, which callers read as public fields.
	 */
	public static class NetworkSecurityDescription
	{
		public String securityTypeString;
		public SecurityType securityType;

		public static NetworkSecurityDescription getEmptyNetworkSecurityDescription(Context context)
		{
			NetworkSecurityDescription nsd = new NetworkSecurityDescription();
			nsd.securityType = SecurityType.IS_NOT_CONNECTED;
			nsd.securityTypeString = context.getString(R.string.status_no_internet);
			return nsd;
		}
	}

	public enum SecurityType
	{
		IS_NOT_CONNECTED, IS_SECURED_WIFI, IS_UNSECURED_WIFI, IS_MOBILE_CONNECTION, IS_OTHER_CONNECTION, IS_VPN_SECURED_CONNECTION, LOCATION_SERVICE_UNAVAILABLE
	}
}
