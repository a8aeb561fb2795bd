/*
 * Base class for the Robolectric tests. Before each test it starts a new ControlStatsServer, sets
 * SplashActivity's four static ad probabilities to zero and clears the ad SDK's loaded flag,
 * because these static values carry over from one test to the next. After each test it sends a
 * marker statistic, waits for it to arrive and stops the server. Helpers run the main looper while
 * polling, tap views by their text, filter the posted statistics and launch SplashActivity with or
 * without granting its permission request.
 */
package com.valtatix.drawing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.ad.adcoresdk.manager.AdManager;
import com.valtatix.drawing.adv.AdvEvent;
import com.valtatix.drawing.adv.AdvEventType;
import com.valtatix.drawing.adv.AdvType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.ControlStatsServer;

/**
 * Each test starts as a new process would, against a fresh control/statistics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The order matches the two-entry grant arrays the tests pass with request code 10000.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    protected ControlStatsServer server;

    @Before
    public void freshProcess() throws Exception {
        server = new ControlStatsServer().start();
        SplashActivity.splashProbability = 0;
        SplashActivity.bannerProbability = 0;
        SplashActivity.interstitialProbability = 0;
        SplashActivity.rewardVideoProbability = 0;
        noAdLoaded();
    }

    /** Waits until the statistics queued so far are sent, so that none reaches the next test. */
    @After
    public void stopServer() {
        int sent = server.statistics.size();
        // The marker is a COMPLETE splash event. The wait needs both a new entry and the marker as
        // the last one, so statistics queued earlier have arrived first, given that they are sent
        // in order.
        AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.COMPLETE);
        waitFor(() -> server.statistics.size() > sent
                && "complete".equals(server.statistics.get(server.statistics.size() - 1).get("advEvent")));
        server.stop();
    }

    /** The ad SDK keeps its loaded ads for the life of the process. */
    protected static void noAdLoaded() throws Exception {
        Field loaded = AdManager.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // Reflection is used because loaded is private and has no reset. Clearing it makes hasAd
        // false, and showAd reports onError until init runs again.
        loaded.set(AdManager.getInstance(), false);
    }

    /** Runs the main looper, as Android would, until condition holds or 5 s have passed. */
    protected static void waitFor(BooleanSupplier condition) {
        // 250 rounds of 20 ms give the 5 s limit. The sleep lets background threads such as the
        // HTTP posts move on, and idle then runs whatever they posted to the main looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the view that shows text, as the user would. */
    protected static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows text; when several views match, the
        // first one found is tapped.
        found.get(0).performClick();
    }

    /** The advEvent of each statistic of advType that has arrived, in order. */
    protected List<String> events(String advType) {
        return server.statistics.stream().filter(form -> advType.equals(form.get("advType")))
                .map(form -> form.get("advEvent")).collect(Collectors.toList());
    }

    protected static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Launches and grants the permission request as the user would. */
    protected static SplashActivity launchGranted() {
        SplashActivity activity = launch();
        // Calls the activity's permission callback directly, as the system would after its dialog,
        // with both permissions granted.
        activity.onRequestPermissionsResult(10000, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return activity;
    }
}
