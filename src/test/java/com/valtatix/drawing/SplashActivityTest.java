/*
 * Runs SplashActivity end to end against the local control/statistics server and pins down the
 * launch flow. On start the login statistic is posted and permissions are asked for with code
 * 10000. Once permissions are settled, a single control post goes out. Depending on the reply, the
 * app then goes to the game screen, the privacy dialog, or a splash ad whose close or skip starts
 * MainActivity. Server fields set before launch choose the reply, and results are read from the
 * server's recorded posts, the static probabilities, the container's children and Robolectric's
 * shadows.
 */
package com.valtatix.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valtatix.drawing.utils.DeviceIdUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

    /**
     * Reads the latest AlertDialog that Robolectric recorded, which in these tests is the privacy
     * dialog.
     */
    private static boolean privacyDialogShows() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    private static boolean startedGame(SplashActivity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // peekNextStartedActivity leaves the intent queued, so this check can be polled again and
        // again inside waitFor.
        return next != null && new ComponentName(activity, MainActivity.class).equals(next.getComponent());
    }

    private static FrameLayout container(SplashActivity activity) {
        return activity.findViewById(R.id.splash_container);
    }

    @Test
    public void launchShowsSplashPostsLoginAndAsksForPermissions() {
        SplashActivity activity = launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(container(activity));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Only the login form is expected so far, because the permission request is still
        // unanswered.
        waitFor(() -> server.statistics.size() == 1);
        Map<String, String> login = server.statistics.get(0);
        assertEquals("2", login.get("opc"));
        assertEquals("223", login.get("partnerid"));
        assertFalse(login.get("deviceid").isEmpty());
        // The id sent must equal what DeviceIdUtil returns for this context.
        assertEquals(DeviceIdUtil.getDeviceId(activity), login.get("deviceid"));
    }

    @Test
    public void refusedPermissionToastsAndAsksControlOnce() {
        SplashActivity activity = launch();
        activity.onRequestPermissionsResult(10000, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        waitFor(SplashActivityTest::privacyDialogShows);
        // Exactly one control post is made, with channel xiaomi_draw and platform Android; a
        // refusal neither skips nor repeats it.
        assertEquals(1, server.controlPosts.size());
        assertEquals("xiaomi_draw", server.controlPosts.get(0).get("ch"));
        assertEquals("Android", server.controlPosts.get(0).get("plf"));
    }

    @Test
    public void permissionsGrantedBeforeLaunchAskControlAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity activity = launch();

        // Null means no request was made, because both permissions were already held at launch.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitFor(() -> server.controlPosts.size() == 1);
    }

    @Test
    public void controlResultOtherThanZeroGoesToGameWithoutAds() {
        // Any result other than 0 means no ads; the probabilities staying at their zeroed values
        // show that none were stored.
        server.result = "1";
        SplashActivity activity = launchGranted();

        waitFor(() -> startedGame(activity));
        assertEquals(0, SplashActivity.splashProbability + SplashActivity.bannerProbability
                + SplashActivity.interstitialProbability + SplashActivity.rewardVideoProbability);
    }

    @Test
    public void controlServerNotAnsweringLeadsToPrivacyDialog() {
        // When the control server gives no answer, the flow still ends at the privacy dialog
        // instead of stalling.
        server.answers = false;
        launchGranted();

        waitFor(SplashActivityTest::privacyDialogShows);
    }

    @Test
    public void controlResultZeroStoresProbabilitiesAndShowsSplashAdUntilClosed() {
        // privacyDialog 0 skips the dialog; splash is not set here, yet it must come through as
        // 100.
        server.privacyDialog = "0";
        server.banner = "40";
        server.interstitial = "50";
        server.rewardVideo = "60";
        SplashActivity activity = launchGranted();
        FrameLayout container = container(activity);

        waitFor(() -> container.getChildCount() == 1);
        assertFalse(privacyDialogShows());
        assertEquals(100, SplashActivity.splashProbability);
        assertEquals(40, SplashActivity.bannerProbability);
        assertEquals(50, SplashActivity.interstitialProbability);
        assertEquals(60, SplashActivity.rewardVideoProbability);
        // The first AdManager log line is the SDK's init line, and it must contain the channel key
        // from BuildConfig, so the key is set before init.
        assertTrue(ShadowLog.getLogsForTag("AdManager").get(0).msg.contains(BuildConfig.yehuo_sdk_channel));
        // The close tap happens only after request and show have both been counted, in that order.
        waitFor(() -> events("splash").equals(Arrays.asList("request", "show")));
        click(container, "关闭");
        assertTrue(startedGame(activity));
    }

    @Test
    public void agreeingToPrivacyRequestsSplashAdAndIsNotAskedAgain() throws Exception {
        SplashActivity first = launchGranted();
        waitFor(SplashActivityTest::privacyDialogShows);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Agreeing must both count a splash request and place the ad in the container.
        waitFor(() -> events("splash").contains("request") && container(first).getChildCount() == 1);

        // The second launch acts as a restart, so the SDK's loaded flag is cleared as a new
        // process would have it.
        noAdLoaded();
        launchGranted();
        waitFor(() -> Collections.frequency(events("splash"), "request") == 2);
        // The same dialog object still being the latest shows that no new privacy dialog was
        // built; the first launch's agreement is kept.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void splashProbabilityZeroGoesToGameWithoutRequest() {
        // A splash probability of 0 must skip the ad request entirely, so no splash statistic is
        // posted at all.
        server.splash = "0";
        server.privacyDialog = "0";
        SplashActivity activity = launchGranted();

        waitFor(() -> startedGame(activity));
        assertEquals(0, container(activity).getChildCount());
        assertTrue(events("splash").isEmpty());
    }

    @Test
    public void goingToGameEmptiesContainerFadesAndFinishesFiveSecondsLater() {
        server.privacyDialog = "0";
        SplashActivity activity = launchGranted();
        FrameLayout container = container(activity);
        waitFor(() -> container.getChildCount() == 1);

        // The skip button must empty the container and start the game with the alpha_in and
        // alpha_out fade.
        click(container, "跳过");
        assertEquals(0, container.getChildCount());
        assertTrue(startedGame(activity));
        assertEquals(R.anim.alpha_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.alpha_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        // 4.9 s of looper time is not enough for the finish, and 0.2 s more passes it, so finish
        // is a delayed post of about 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
