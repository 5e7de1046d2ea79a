/*
 * Works out which runtime permissions are still missing and decides how to ask for them. If
 * nothing is missing, the granted callback runs. If a location permission is missing, a disclosure
 * dialog comes first; any other gap goes straight to the caller's request callback. The helper
 * never asks the system itself: the caller's RequestPermissionUseCase receives the list, and the
 * system's grant results can then be checked with checkRequestPermissionsResult.
 */
package com.jalmelor.services.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalmelor.services.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionCheckHelper {
    /**
     * Here it only decides whether the disclosure dialog is shown; because it is public, other
     * code can reuse the same pair.
     */
    public static final String[] LOCATIONS_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Each entry is checked on every call, and missing ones keep this order in the list handed to
     * the request callback.
     */
    private static final String[] ALL_DYNAMIC_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Returns false at the first entry that is not granted; an empty array has nothing to reject
     * and returns true.
     */
    public static boolean checkRequestPermissionsResult(int[] grantResults) {
        boolean grantedAll = true;

        for (int g : grantResults) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return grantedAll;
    }

    private static List<String> getNonGrantedPermissions(Context context) {
        List<String> out = new ArrayList<>();
        for (String permission : ALL_DYNAMIC_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                out.add(permission);
            }
        }
        return out;
    }

    public static void requestNonGrantedPermissions(final Activity activity,
                                                    final RequestPermissionUseCase requestUseCase,
                                                    final Runnable grantedResultUseCase,
                                                    final Runnable deniedResultUseCase) {
        final List<String> nonGranted = getNonGrantedPermissions(activity);

        // Example: if only READ_PHONE_STATE is missing, no dialog appears and that one permission
        // is requested directly. If fine location is missing, the dialog appears, and accepting
        // requests the whole missing list, phone state included.
        if (nonGranted.size() != 0) {
            for (String locationPermission : LOCATIONS_PERMISSIONS) {
                if (nonGranted.contains(locationPermission)) {
                    showLocationProminentDisclosure(activity,
                            () -> requestUseCase.request(nonGranted),
                            deniedResultUseCase
                    );
                    // Returning here ends the loop, so only one dialog appears even when both
                    // location permissions are missing.
                    return;
                }
            }

            requestUseCase.request(nonGranted);
        } else {
            grantedResultUseCase.run();
        }
    }

    /**
     * Each button runs its callback before dismissing the dialog; back or a tap outside it denies.
     */
    private static void showLocationProminentDisclosure(Context context,
                                                        Runnable onAcceptCallback,
                                                        Runnable onDenyCallback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.location_permission_disclosure_title);
        builder.setMessage(R.string.location_permission_disclosure_message);

        builder.setPositiveButton(R.string.accept, (dialog, which) -> {
            onAcceptCallback.run();
            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.deny, (dialog, which) -> {
            onDenyCallback.run();
            dialog.dismiss();
        });

        builder.setOnCancelListener(dialog -> onDenyCallback.run());
        builder.create().show();
    }

    public interface RequestPermissionUseCase {
        void request(List<String> nonGrantedPermissions);
    }
}
