/*
 * Gives a runnable way to watch the app start. It asserts nothing and does not extend AppTest, so
 * none of AppTest's per-test resets happen first. It runs the main looper for about 3 s (30 rounds
 * of 100 ms), then prints the posted statistics and which screen ended up in front.
 */
package com.valtatix.drawing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import servers.ControlStatsServer;

/**
 * The start command (mvn -q test -Dtest=Launch): Robolectric hosts the app as Android would. It
 * starts the control/statistics stand-in, launches SplashActivity, grants the permission request
 * as the user would, runs the main looper for a few seconds and tells which screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Sends the Log output that Robolectric captures to stdout, so the app's own logging shows
        // while it runs.
        ShadowLog.stream = System.out;
        ControlStatsServer server = new ControlStatsServer().start();
        SplashActivity activity = AppTest.launchGranted();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("statistics posted: " + server.statistics);
        // A showing dialog wins; otherwise the short class name of any started activity is
        // printed; otherwise the splash screen is taken to be still in front.
        System.out.println("screen: " + (dialog != null && dialog.isShowing() ? "privacy dialog (同意 / 不同意)"
                : next != null && next.getComponent() != null ? next.getComponent().getShortClassName()
                : "SplashActivity"));
        server.stop();
    }
}
