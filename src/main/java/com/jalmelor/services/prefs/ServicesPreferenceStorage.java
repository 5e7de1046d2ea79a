/*
 * Contract for storing the services response, reading it back with its store time, and querying
 * the ad-blocking state.
 */
package com.jalmelor.services.prefs;

import com.jalmelor.services.services.pojo.GetServicesResponse;

public interface ServicesPreferenceStorage
{
	void storeGetServicesResponse(GetServicesResponse response);

	GetServicesResponse loadGetServicesResponse();

	long loadServicesUpdateTimestamp();

	boolean isAdBlocking();

}
