/*
 * Reads and interprets the account profile held in ProfileStorage, and defines the network
 * requests that fetch it. The static checks take a ProfileResponse, either the stored one or one
 * just fetched, and answer whether the account exists, whether this device is in its device list
 * and whether the device limit is reached. The two request classes call the profile endpoint with
 * the stored credentials and the device and app IDs. When registration is not checked they store
 * the result directly. When it is checked, they store it only after this device is found in the
 * profile's device list, and otherwise rewrite the response into a fail with code 9908.
 */
package com.jalmelor.services.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalmelor.services.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.ProfileStorage;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import k5.AppContextHolder;

/**
 * Static helpers around the profile kept in ProfileStorage, plus the request classes that fetch and
 * cache it.
 */
public class ProfileRequestHelper {

    public static final String PROFILE_REQUEST_CACHE_KEY = "profile";
    public static final long PROFILE_CACHE_DURATION = 5000;

    public static final String PROFILE_CODE_ACCOUNT_EXPIRED = "0712";
    public static final String PROFILE_CODE_USER_NOT_FOUND = "0015";
    public static final String PROFILE_CODE_USER_CANCELED = "0012";

    /**
     * Replaces the stored profile with a fresh empty ProfileResponse rather than removing it, so
     * later reads of the stored profile still get an object.
     */
    public static void cleanProfile() {
        ProfileStorage.setLastProfileResponse(new ProfileResponse());
    }

    /**
     * Runs the device limit check against the last stored profile.
     */
    public static boolean isDeviceLimitExceeded(boolean onInit) {
        return isDeviceLimitExceeded(ProfileStorage.getLastProfileResponse(), onInit);
    }

    /** The same check on the given profile, as one fetched and not yet stored. */
    public static boolean isDeviceLimitExceeded(ProfileResponse profile, boolean onInit) {
        // A missing status, limit or device count leaves nothing to compare, so the check reports
        // the limit as not exceeded.
        if (profile.getStatus() != null && profile.getUser_device_limit() != null && profile.getExisting_device_count() != null) {
            // A limit of 0 is treated as no limit at all.
            if (profile.getUser_device_limit() == 0) return false;
            // On init this device is assumed to be counted already, so only a count above the
            // limit fails; otherwise this device adds one more. With a limit of 3 and 3 devices,
            // onInit gives 3 > 3, which is false, while a new device gives 4 > 3, which is true.
            if (onInit) {
                return profile.getExisting_device_count() > profile.getUser_device_limit();
            } else {
                return (profile.getExisting_device_count() + 1) > profile.getUser_device_limit();
            }
        }
        return false;
    }

    public static boolean isExistingAccount(ProfileResponse response) {
        // Only a fail status together with code 0015 marks the account as missing; any other
        // response, including other failures or a null status, counts as existing.
        return !("fail".equals(response.getStatus()) && PROFILE_CODE_USER_NOT_FOUND.equals(response.getCode()));
    }

    public static boolean noCredentialsStored() {
        return ClientProfile.getStoredUserEmail() == null || ClientProfile.getStoredEncryptedPassword() == null;
    }

    /**
     * Matches this device's ID against the profile's device list, ignoring case, and returns null
     * when the device is not listed.
     */
    public static ProfileResponse.Device getDescriptionForThisDevice(ProfileResponse response) {
        String devId = ClientProfile.getDeviceID();
        for (ProfileResponse.Device device : response.getDevlist()) {
            if (device.getDevId().equalsIgnoreCase(devId)) {
                return device;
            }
        }
        return null;
    }

    public static boolean needToRegister(ProfileResponse response) {
        // The checks short-circuit, so the device list is read only when credentials are stored
        // and the account is known.
        return noCredentialsStored() || !isExistingAccount(response) || getDescriptionForThisDevice(response) == null;
    }

    /**
     * Parses the quota label after letters are removed, so "12.5GB" gives 12.5; a label that still
     * fails to parse yields 0.
     */
    public static float parseDataUsageValue(ProfileResponse profile) {
        String quotaUsed = stripNonNumericCharacters(profile.getQuotalabel());
        try {
            return Float.parseFloat(quotaUsed);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String formatDataUsageValue(ProfileResponse profile, float valueInUnits) {
        // Formats with two decimals and a period separator whatever the device locale, so 12.5
        // becomes "12.50".
        return String.format(Locale.US, "%.2f", valueInUnits);
    }

    public static String stripNonNumericCharacters(String s) {
        // Removes only ASCII letters; digits, separators, spaces and other symbols are kept.
        return s.replaceAll("[a-zA-Z]", "");
    }

    public static class ProfileRequestOld extends RetrofitSpiceRequest<ProfileResponse, MobileService> {
        private boolean checkRegistration;

        public ProfileRequestOld(boolean checkRegistration) {
            super(ProfileResponse.class, MobileService.class);
            this.checkRegistration = checkRegistration;
        }

        @Override
        public ProfileResponse loadDataFromNetwork() {
            Context context = AppContextHolder.get();
            ProfileResponse response = getService().profile(ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), ClientProfile.getAppID());
            // Without registration checking, the response is stored as it is, even a failure. A
            // response for a missing account is returned unchanged and is not stored.
            if (!checkRegistration) {
                ProfileStorage.setLastProfileResponse(response);
            } else if (isExistingAccount(response)) {
                ProfileResponse.Device device = getDescriptionForThisDevice(response);
                if (device != null) {
                    ProfileStorage.setLastProfileResponse(response);
                    ClientProfile.storeDeviceName(device.getDeviceName());
                } else {
                    // The account exists but this device is not in its list, so the response
                    // becomes a local failure with code 9908 and a localized message, and it is
                    // not stored.
                    response.setStatus("fail");
                    response.setMessage(context.getString(R.string.error_device_not_registered));
                    response.setCode("9908");
                }
            }
            return response;
        }
    }

    public static class ProfileRequest extends RetrofitSpiceRequest<ProfileResponse, MobileService> {
        private boolean checkRegistration;

        public ProfileRequest(boolean checkRegistration) {
            super(ProfileResponse.class, MobileService.class);
            this.checkRegistration = checkRegistration;
        }

        @Override
        public ProfileResponse loadDataFromNetwork() {
            Context context = AppContextHolder.get();
            // The license number comes from the TALBEBEX_PREFS file; an empty value is sent as
            // null, the same as when none is stored.
            SharedPreferences preferences = context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
            String licenseNumber = preferences.getString("LICENSE_NUMBER", null);
            if (TextUtils.isEmpty(licenseNumber)) {
                licenseNumber = null;
            }
            // From here the flow is the same as in ProfileRequestOld, but the license number is
            // passed as an extra argument.
            ProfileResponse response = getService().profile(ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), ClientProfile.getAppID(), licenseNumber);
            if (!checkRegistration) {
                ProfileStorage.setLastProfileResponse(response);
            } else if (isExistingAccount(response)) {
                ProfileResponse.Device device = getDescriptionForThisDevice(response);
                if (device != null) {
                    ProfileStorage.setLastProfileResponse(response);
                    ClientProfile.storeDeviceName(device.getDeviceName());
                } else {
                    response.setStatus("fail");
                    response.setMessage(context.getString(R.string.error_device_not_registered));
                    response.setCode("9908");
                }
            }
            return response;
        }
    }

    public static class EmailRequestException extends SpiceException {

        public EmailRequestException(String message) {
            super(message);
        }
    }

    public static class LicenseRequestException extends SpiceException {
        public LicenseRequestException(String message) {
            super(message);
        }
    }

    public static class ProfilePendingRequestListener implements PendingRequestListener<ProfileResponse> {
        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
        }

        @Override
        public void onRequestSuccess(ProfileResponse profileResponse) {
        }
    }
}
