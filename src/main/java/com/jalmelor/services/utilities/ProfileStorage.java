/*
 * Holds the latest ProfileResponse in a static field shared across the process. It starts as a new
 * empty response, so reads before any set are non-null.
 */
package com.jalmelor.services.utilities;

import com.jalmelor.services.services.pojo.ProfileResponse;

public class ProfileStorage
{
	private static ProfileResponse lastProfileResponse = new ProfileResponse();

	public static ProfileResponse getLastProfileResponse()
	{
		return lastProfileResponse;
	}

	public static void setLastProfileResponse(ProfileResponse lastProfileResponse)
	{
		ProfileStorage.lastProfileResponse = lastProfileResponse;
	}
}
