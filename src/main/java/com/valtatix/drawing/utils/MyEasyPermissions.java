/*
 * Wraps the platform's runtime-permission calls. hasPermissions checks, requestPermissions asks
 * the system directly, and onRequestPermissionsResult takes the activity's result and folds the
 * grant array into one granted-or-denied callback per receiver. The request code is passed through
 * unchanged, so callers must feed back the same code they asked with.
 */
package com.valtatix.drawing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyEasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // Stops at the first permission not granted; with no perms at all it returns true.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rationale is not shown: the system dialog is asked for at once.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        activity.requestPermissions(perms, requestCode);
    }

    /**
     * One answer gives each receiver exactly one callback: onPermissionsGranted when all were
     * granted, otherwise onPermissionsDenied with the refused ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks... receivers) {
        List<String> denied = new ArrayList<>();
        // grantResults is read at the same index as permissions, so it must have at least as many
        // entries. An empty answer, which Android gives when the request is interrupted, leaves
        // denied empty and so reports onPermissionsGranted with an empty list.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        for (PermissionCallbacks receiver : receivers) {
            if (denied.isEmpty()) {
                receiver.onPermissionsGranted(requestCode, Arrays.asList(permissions));
            } else {
                receiver.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
