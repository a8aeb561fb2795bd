/*
 * Holds a shared Random for percentage-based ad rolls and a helper that hides the navigation bar
 * in sticky immersive mode.
 */
package com.valtatix.drawing.utils;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public class PGSoulUtil {
    private static final Random random = new Random();

    /**
     * probability is the control server's percentage: 0 never plays, 100 always does.
     */
    public static boolean canPlayAdv(int probability) {
        // nextInt(100) yields 0 to 99, so probability 40 passes on 40 of the 100 values; a
        // negative value never passes.
        return random.nextInt(100) < probability;
    }

    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
