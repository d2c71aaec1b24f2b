/*
 * Checks and requests Android runtime permissions, one at a time or for a fixed batch. Below API
 * 23 the single-permission check and the listener overload treat every permission as granted,
 * since no runtime prompt exists there. The request methods only open the system dialog. The
 * user's answer arrives later in the activity's onRequestPermissionsResult and is matched by
 * request code: a caller-chosen code for single requests, MULTIPLE_PERMISSIONS for the batch. The
 * only state the methods share is the fixed multiple_permissions array.
 */
package com.cyvirel.lumani;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    /**
     * Request code used by both batch methods; it differs from the 100–104 single-permission codes
     * below, so result callbacks can tell the requests apart.
     */
    public static final int MULTIPLE_PERMISSIONS = 1;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    public static final int REQUEST_MOUNT_UNMOUNT_FILESYSTEMS = 101;
    public static final int REQUEST_ACCESS_NETWORK_STATE = 102;
    public static final int REQUEST_ACCESS_WIFI_STATE = 103;
    public static final int REQUEST_READ_PHONE_STATE = 104;

    public interface OnPermissionGrantedListener {
        void OnPermission();
    }

    /**
     * Returns true without checking below API 23. Otherwise it returns true only when
     * checkSelfPermission reports PERMISSION_GRANTED.
     */
    public boolean checkPermissions(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Calls the listener at once when the permission is already held or the API is below 23. When
     * the dialog is shown, the listener is not called here, so the caller must handle the outcome
     * in the result callback using reqcode. A null listener is skipped.
     */
    public void requestPermissions(final Activity activity, final String permission, final int reqcode, OnPermissionGrantedListener listener) {
        if (Build.VERSION.SDK_INT >= 23) {
            if ((ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    permission)
                    != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        reqcode);
            }
            else {
                if (listener != null) listener.OnPermission();
            }
        } else {
            if (listener != null) listener.OnPermission();
        }
    }

    /**
     * Same flow without a listener: nothing happens when the permission is already held or the API
     * is below 23.
     */
    public void requestPermissions(final Activity activity, final String permission, final int reqcode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if ((ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    permission)
                    != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        reqcode);
            }
        }
    }

    /**
     * Fixed list that both batch methods check entry by entry and pass to the request dialog.
     */
    String[] multiple_permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.GET_TASKS,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    /**
     * Returns false at the first missing permission. A null context, a null array or an empty
     * array skips the loop and yields true. Unlike checkPermissions, it has no API-level guard.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whenever any single entry is missing, requests the whole list, including entries already
     * granted.
     */
    public void requestMultiplePermissions_0(final Activity activity) {
        if (!hasPermissions(activity.getApplicationContext(), multiple_permissions)) {
            ActivityCompat.requestPermissions(activity,
                    multiple_permissions,
                    MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Asks only for what is missing; for example, if 17 of the 19 entries are granted, only the
     * other 2 reach the dialog. True means nothing was missing. False means a request is pending
     * and its answer arrives under MULTIPLE_PERMISSIONS.
     */
    public boolean requestMultiplePermissions_1(final Activity activity) {
        List<String> permissions = new ArrayList<>();
        for (String permission : multiple_permissions) {
            int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        if (!permissions.isEmpty()) {
            // The presized array makes toArray return a String[] holding exactly the missing
            // permissions.
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
