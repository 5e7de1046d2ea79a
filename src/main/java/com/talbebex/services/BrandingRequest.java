/*
 * Fetches the branding dictionary and, when its status is "success", downloads the application and
 * welcome logos into the cache directory before saving the dictionary as JSON in default
 * SharedPreferences. Each logo's Last-Modified header is stored in the dictionary. On the next run
 * it is sent back as If-Modified-Since when the logo URL is unchanged and the cached file exists,
 * so a 304 keeps the file already on disk. Without a saved dictionary that has a value, every logo
 * is fetched fresh.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.MobileService;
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

import timber.log.Timber;

public class BrandingRequest extends RetrofitSpiceRequest<DictionaryResponse, MobileService> {

    public static final String KEY_BRANDING_DICTIONARY = "KEY_BRANDING_DICTIONARY";
    public static final String APPLICATION_LOGO_FILE_NAME = "application_logo.png";
    public static final String WELCOME_LOGO_FILE_NAME = "welcome_logo.png";

    public static final String TAG = BrandingRequest.class.getSimpleName();

    /**
     * Returns the Last-Modified value to store for the image, or null when nothing should be
     * stored: null for a status other than 200 or 304, or for a 200 without a Last-Modified
     * header, in which case the file is not written.
     */
    private String fetchImageFromCacheOrNetwork(String lastModified, String urlPath, String fileName) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        // Returned when a failure happens after a 304 or after the new image is written
        String lastModifiedOnError = null;

        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            // The conditional header is sent only when a cached copy exists, since a 304 with no
            // file would leave the image missing.
            if (lastModified != null && new File(AppContextHolder.get().getCacheDir(), fileName).exists()) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            } else {
                Timber.d("Make fresh request (without If-Modified-Since) for resource: " + urlPath);
            }
            connection.connect();
            // The stream is opened before the status is read; a failure here or later goes to the
            // catch.
            input = connection.getInputStream();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The new header replaces the stored one; for example, a stored value answered
                // with a 200 and a fresh header means the image changed and is rewritten.
                lastModified = connection.getHeaderField("Last-Modified");
                if (lastModified != null) {
                    Timber.d("Update Last-Modified value with: " + lastModified  + " for resource: " + urlPath);
                    File file = new File(AppContextHolder.get().getCacheDir(), fileName);
                    output = new FileOutputStream(file);
                    // The file is written only when the response carries Last-Modified, so a later
                    // request for it can be conditional.
                    copyLarge(input, output);
                    output.close();
                    lastModifiedOnError = lastModified;
                }
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // On 304 the cached file is current and the value sent is returned unchanged.
                lastModifiedOnError = lastModified;
                Timber.d("Preserve Last-Modified value: " + lastModified  + " for resource: " + urlPath);
            } else {
                // Any other status stores nothing.
                lastModified = null;
            }

            return lastModified;
        } catch (Exception e) {
            Timber.e(e, "Can't download branding image.");
            // Logs the error; the caller treats a null result as nothing to store.
            return lastModifiedOnError;
        } finally {
            // Each resource is closed separately so a failure closing one doesn't skip the others.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    Timber.e(ioe, "Can't close stream.");
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    Timber.e(ioe, "Can't close stream.");
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public BrandingRequest(){
        super(DictionaryResponse.class, MobileService.class);
    }

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Copies until read returns -1 and returns the byte count; for example, reads of 4096, 4096
     * and 1808 bytes give 10000. Neither stream is closed here.
     */
    public static long copyLarge(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n;
        while (-1 != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    @Override
    public DictionaryResponse loadDataFromNetwork() throws Exception {
        DictionaryResponse response = getService().dictionary(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getDeviceID());
        // Images are fetched and the dictionary is saved only on status "success". Otherwise the
        // response, or none after an error status, is returned as is and the stored dictionary is kept.
        if (response != null && "success".equals(response.getStatus())) {
            Gson gson = new Gson();
            // Stays true when nothing was saved or the saved dictionary has no value, since then
            // there is no URL or Last-Modified to compare.
            boolean refreshAllImages = true;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
            String jsonDictionary = preferences.getString(KEY_BRANDING_DICTIONARY, null);
            DictionaryResponse oldDictionaryResponse = null;
            if (jsonDictionary != null) {
                oldDictionaryResponse = gson.fromJson(jsonDictionary, DictionaryResponse.class);
                if (oldDictionaryResponse.getValue() != null) {
                    refreshAllImages = false;
                }
            }

            if (refreshAllImages) {
                requestAllImages(response);
            } else {
                // A success response without a value is saved as is and fetches nothing.
                if (response.getValue() != null) {
                    String newApplicationLogoUrl = response.getValue().getApplication_logo();
                    String oldApplicationLogoUrl = oldDictionaryResponse.getValue().getApplication_logo();
                    if (newApplicationLogoUrl != null) {
                        String storedLastModified = null;
                        // The stored Last-Modified is reused only for the same URL; a new URL gets
                        // a fresh request even if an old file is cached.
                        if (newApplicationLogoUrl.equals(oldApplicationLogoUrl)) {
                            storedLastModified = oldDictionaryResponse.getValue().getApplicationLogoLastModified();
                        }
                        String lastModified = null;
                        // Either way the same call is made; a null storedLastModified already
                        // forces a fresh request.
                        if (storedLastModified != null) {
                            lastModified = fetchImageFromCacheOrNetwork(storedLastModified, newApplicationLogoUrl, APPLICATION_LOGO_FILE_NAME);
                        } else {
                            lastModified = fetchImageFromCacheOrNetwork(null, newApplicationLogoUrl, APPLICATION_LOGO_FILE_NAME);
                        }
                        // A null result leaves the response's field as it came.
                        if (lastModified != null) {
                            response.getValue().setApplicationLogoLastModified(lastModified);
                        }
                    }

                    String newWelcomeLogoUrl = response.getValue().getWelcome_logo();
                    String oldWelcomeLogoUrl = oldDictionaryResponse.getValue().getWelcome_logo();
                    if (newWelcomeLogoUrl != null) {
                        String storedLastModified = null;
                        // Same rules as for the application logo, with its own file and field.
                        if (newWelcomeLogoUrl.equals(oldWelcomeLogoUrl)) {
                            storedLastModified = oldDictionaryResponse.getValue().getWelcomeLogoLastModified();
                        }
                        String lastModified = null;
                        if (storedLastModified != null) {
                            lastModified = fetchImageFromCacheOrNetwork(storedLastModified, newWelcomeLogoUrl, WELCOME_LOGO_FILE_NAME);
                        } else {
                            lastModified = fetchImageFromCacheOrNetwork(null, newWelcomeLogoUrl, WELCOME_LOGO_FILE_NAME);
                        }
                        if (lastModified != null) {
                            response.getValue().setWelcomeLogoLastModified(lastModified);
                        }
                    }
                }
            }

            // Saved after the image fetches so the Last-Modified values just set are stored for
            // the next run.
            String jsonToSave = gson.toJson(response);
            preferences.edit().putString(KEY_BRANDING_DICTIONARY, jsonToSave).apply();
        }

        return response;
    }

    /**
     * Fetches each logo with no If-Modified-Since and records any Last-Modified returned.
     */
    private void requestAllImages(DictionaryResponse response) {
        if (response.getValue() != null) {
            String applicationLogoUrl = response.getValue().getApplication_logo();
            if (applicationLogoUrl != null) {
                String lastModified = fetchImageFromCacheOrNetwork(null, applicationLogoUrl, APPLICATION_LOGO_FILE_NAME);
                if (lastModified != null) {
                    response.getValue().setApplicationLogoLastModified(lastModified);
                }
            }

            String welcomeLogoUrl = response.getValue().getWelcome_logo();
            if (welcomeLogoUrl != null) {
                String lastModified = fetchImageFromCacheOrNetwork(null, welcomeLogoUrl, WELCOME_LOGO_FILE_NAME);
                if (lastModified != null) {
                    response.getValue().setWelcomeLogoLastModified(lastModified);
                }
            }
        }
    }
}
