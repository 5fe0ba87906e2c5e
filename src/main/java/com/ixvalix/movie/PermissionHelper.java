/*
 * Checks each given permission with checkSelfPermission and sends one request, under REQUEST_CODE,
 * for only the ones not yet granted.
 */
package com.ixvalix.movie;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app uses (location, to recommend the movies in the user's city).
 */
public class PermissionHelper {

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Marks this request so its answer can be told apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 100;

    /** Asks for those of the permissions not granted yet. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Permissions already granted are skipped, so asking again for the full array is harmless.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing no request is sent, and the system dialog does not appear.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
    }
}
