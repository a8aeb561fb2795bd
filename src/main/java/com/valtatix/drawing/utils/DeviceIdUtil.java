/*
 * Supplies one identifier per device: the system ANDROID_ID when there is one, otherwise a
 * generated UUID kept in private preferences.
 */
package com.valtatix.drawing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {

    /**
     * The device's ANDROID_ID, or where it has none a random id kept in the app's preferences, so
     * that every call returns the same id.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both a null and an empty ANDROID_ID, so either case falls
        // through to the stored id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = preferences.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences hold the id at once, so a
            // second call in the same process reads it back instead of making a new UUID.
            preferences.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
