// Stand-in for the ad SDK (com.ad.adcoresdk), which can't be had here: keeps the privacy answer.
package com.ad.adcoresdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTools {
    private static final String KEY = "isShowPrivacyDialog";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("adcoresdk", Context.MODE_PRIVATE);
    }

    /**
     * True until the user has agreed to the privacy policy.
     */
    public static boolean getIsShowPrivacyDialog(Context context) {
        return preferences(context).getBoolean(KEY, true);
    }

    static void setIsShowPrivacyDialog(Context context, boolean show) {
        preferences(context).edit().putBoolean(KEY, show).apply();
    }
}
