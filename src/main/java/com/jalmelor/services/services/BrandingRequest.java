/*
 * Fetches the branding dictionary, downloads its two logos into the app cache directory, and
 * stores the dictionary JSON together with each logo's Last-Modified value. On a successful
 * response it compares against the stored dictionary. A logo whose URL changed, or that has no
 * stored Last-Modified, is fetched unconditionally; otherwise it is fetched with
 * If-Modified-Since. fetchImageFromCacheOrNetwork returns the Last-Modified value to record, or
 * null. On null, the new dictionary keeps whatever the server sent, and the old stored value is
 * not carried over.
 */
package com.jalmelor.services.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.DictionaryResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import k5.AppContextHolder;

import logging.DebugLog;

public class BrandingRequest extends RetrofitSpiceRequest<DictionaryResponse, MobileService>
{
	public static final String TAG = BrandingRequest.class.getSimpleName();

	public static final String KEY_BRANDING_DICTIONARY = "KEY_BRANDING_DICTIONARY";
	public static final String APPLICATION_LOGO_FILE_NAME = "application_logo.png";
	public static final String WELCOME_LOGO_FILE_NAME = "welcome_logo.png";

	/**
	 * Read buffer for copyLarge: 4096 bytes.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4 * 1024;

	public BrandingRequest()
	{
		super(DictionaryResponse.class, MobileService.class);
	}

	/**
	 * Used when no usable stored dictionary exists, so both logos are fetched without a condition.
	 */
	private void requestAllImages(DictionaryResponse value)
	{
		if (value.getValue() != null)
		{
			String application_logo = value.getValue().getApplication_logo();
			if (application_logo != null)
			{
				// Either Last-Modified or null will be returned.
				String lastModified = fetchImageFromCacheOrNetwork(null, application_logo, APPLICATION_LOGO_FILE_NAME);
				if (lastModified != null)
					value.getValue().setApplicationLogoLastModified(lastModified);
			}
			String welcome_logo = value.getValue().getWelcome_logo();
			if (welcome_logo != null)
			{
				// Either Last-Modified or null will be returned.
				String lastModified = fetchImageFromCacheOrNetwork(null, welcome_logo, WELCOME_LOGO_FILE_NAME);
				if (lastModified != null)
					value.getValue().setWelcomeLogoLastModified(lastModified);
			}
		}
	}

	@Override
	public DictionaryResponse loadDataFromNetwork()
	{
		DictionaryResponse result = getService().dictionary(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getDeviceID());

		// Only a successful status fetches images and replaces the stored dictionary. Any other
		// result, or none after an error status, is returned unchanged.
		if (result != null && "success".equals(result.getStatus()))
		{
			Gson gson = new Gson();
			String newString;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
			String oldString = sp.getString(KEY_BRANDING_DICTIONARY, null);

			if (oldString != null)
			{
				DictionaryResponse oldValue = gson.fromJson(oldString, DictionaryResponse.class);
				if (oldValue.getValue() != null)
				{
					// A result without a value skips every fetch but still replaces the stored
					// dictionary below.
					if (result.getValue() != null)
					{
						String application_logo = result.getValue().getApplication_logo();
						String application_logo_old = oldValue.getValue().getApplication_logo();
						if (application_logo != null)
						{
							// Example: same URL, stored value "X", and the cached file present.
							// The request is conditional; a 304 returns "X" again, while a 200
							// returns the new header value.
							String lastModified = oldValue.getValue().getApplicationLogoLastModified();
							// If image URL was changed or no cached Last-Modified value was obtained
							if (!application_logo.equals(application_logo_old) || (lastModified == null))
							{
								lastModified = fetchImageFromCacheOrNetwork(null, application_logo, APPLICATION_LOGO_FILE_NAME);
							}
							else // same URL is already cached, check it
							{
								lastModified = fetchImageFromCacheOrNetwork(lastModified, application_logo, APPLICATION_LOGO_FILE_NAME);
							}
							// If new Last-Modified was obtained
							if (lastModified != null)
								result.getValue().setApplicationLogoLastModified(lastModified);
						}
						String welcome_logo = result.getValue().getWelcome_logo();
						String welcome_logo_old = oldValue.getValue().getWelcome_logo();
						if (welcome_logo != null)
						{
							String lastModified = oldValue.getValue().getWelcomeLogoLastModified();
							// If image URL was changed or no cached Last-Modified value was obtained
							if (!welcome_logo.equals(welcome_logo_old) || (lastModified == null))
							{
								lastModified = fetchImageFromCacheOrNetwork(null, welcome_logo, WELCOME_LOGO_FILE_NAME);
							}
							else // same URL is already cached, check it
							{
								lastModified = fetchImageFromCacheOrNetwork(lastModified, welcome_logo, WELCOME_LOGO_FILE_NAME);
							}
							// If new Last-Modified was obtained
							if (lastModified != null)
								result.getValue().setWelcomeLogoLastModified(lastModified);
						}
					}
				}
				else
					requestAllImages(result);
			}
			else
				requestAllImages(result);

			// Saved after the fetches so the next run compares against the Last-Modified values
			// just obtained.
			newString = gson.toJson(result);
			sp.edit().putString(KEY_BRANDING_DICTIONARY, newString).apply();
		}
		return result;
	}

	private String fetchImageFromCacheOrNetwork(final String ifModifiedSince, final String url, final String fileName)
	{
		// Starting from the passed value lets a 304 return it unchanged.
		String lastModified = ifModifiedSince;
		// Set once a response was handled (after a 200, once the file is written); a later failure
		// keeps its Last-Modified value
		boolean responseHandled = false;
		URL requestURL;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			requestURL = new URL(url);
			urlConnection = (HttpURLConnection) requestURL.openConnection();
			urlConnection.setDoInput(true);
			// Without the cached file, as after the system cleared the cache, the image is fetched again.
			if (ifModifiedSince != null && new File(AppContextHolder.get().getCacheDir(), fileName).exists())
			{
				urlConnection.setRequestProperty("If-Modified-Since", ifModifiedSince);
			}
			else
				DebugLog.debug(("Make fresh request (without If-Modified-Since) for resource: " + url));
			urlConnection.connect();
			is = urlConnection.getInputStream();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				lastModified = urlConnection.getHeaderField("Last-Modified");
				// A 200 without a Last-Modified header writes no file and returns null, so the
				// next run fetches unconditionally again.
				if (lastModified != null)
				{
					DebugLog.debug("Update Last-Modified value with: " + lastModified + " for resource: " + url);
					File imageFile = new File(AppContextHolder.get().getCacheDir(), fileName);
					fos = new FileOutputStream(imageFile);
					copyLarge(is, fos);
					// Closing here means the file is complete before responseHandled is set.
					// Closing again in finally is harmless.
					fos.close();
					responseHandled = true;
				}
				else
					lastModified = null;
			}
			else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				responseHandled = true;
				DebugLog.debug("Preserve Last-Modified value: " + lastModified + " for resource: " + url);
			}
			else
				lastModified = null;
		}
		catch (Exception e)
		{
			DebugLog.error(e, "Can't download branding image.");
			if (!responseHandled)
				lastModified = null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					DebugLog.error(e, "Can't close stream.");
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					DebugLog.error(e, "Can't close stream.");
				}
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return lastModified;
	}

	/**
	 * Copies until read returns -1 and returns the total byte count, taking at most 4096 bytes per
	 * read. Example: a 10000-byte image read in full chunks gives 4096, 4096, then 1808. Neither
	 * stream is closed here.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n;
		while (-1 != (n = input.read(buffer)))
		{
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

}
