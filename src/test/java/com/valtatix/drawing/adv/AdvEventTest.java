/*
 * Checks the game-side ad bridge: MainActivity with its UnityPlayer, the ad calls the game makes
 * through Event.SendEventToNative, and the statistics that AdvEvent sends. Each test sets the
 * needed static probability to 100 so the percentage roll always passes, opens the game screen and
 * waits until the SDK reports loaded. It then calls in from a separate thread as the game would,
 * and reads results from the view tree, the Unity log and the server's recorded statistics.
 */
package com.valtatix.drawing.adv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adcoresdk.manager.AdManager;
import com.unity3d.player.UnityPlayer;
import com.valtatix.drawing.AppTest;
import com.valtatix.drawing.Event;
import com.valtatix.drawing.MainActivity;
import com.valtatix.drawing.SplashActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AdvEventTest extends AppTest {
    /**
     * Set by openGame; every test that reads these calls it first.
     */
    private MainActivity game;
    private UnityPlayer player;
    private ViewGroup content;

    /** Opens the game screen and waits for the SDK it inits. */
    private void openGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        content = game.findViewById(android.R.id.content);
        // The UnityPlayer must be the content view's only child, and its first child is the banner
        // holder.
        player = (UnityPlayer) content.getChildAt(0);
        waitFor(() -> AdManager.getInstance().hasAd());
    }

    /** Sends an event as the game does, from its own thread. */
    private static String fromGame(String eventId, String eventData) throws InterruptedException {
        String[] result = new String[1];
        // A separate thread is used because the game calls from its own thread. The join followed
        // by idle lets any work posted to the main looper run before the result is checked.
        Thread unity = new Thread(() -> result[0] = Event.SendEventToNative(eventId, eventData));
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private ViewGroup bannerHolder() {
        return (ViewGroup) player.getChildAt(0);
    }

    private static List<String> unityMessages() {
        // Keeps only the Unity-tagged log lines that start with UnitySendMessage; these are how
        // the tests observe calls back into the game.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("UnitySendMessage")).collect(Collectors.toList());
    }

    @Test
    public void gameScreenShowsUnityPlayerWithBannerHolderAndInitsSdk() {
        openGame();

        assertEquals(1, content.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) bannerHolder().getLayoutParams()).gravity);
    }

    @Test
    public void gameAsksChannelAndUnknownEventsDoNothing() throws Exception {
        SplashActivity.bannerProbability = 100;
        openGame();

        assertEquals("xiaomi_draw", fromGame("getChannelId", ""));
        // An unknown event id returns an empty string and adds no view, even with banners allowed.
        assertEquals("", fromGame("showEverything", ""));
        assertEquals(0, bannerHolder().getChildCount());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void bannerShowsRefreshesAndCloses() throws Exception {
        SplashActivity.bannerProbability = 100;
        openGame();

        assertEquals("", fromGame("banner", ""));
        View banner = bannerHolder().getChildAt(0);
        // The banner is sized 640 by 100 pixels inside the holder.
        assertEquals(640, banner.getLayoutParams().width);
        assertEquals(100, banner.getLayoutParams().height);
        // After one 30 s refresh period, the statistics must hold a second request and show pair.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> events("banner").size() == 4);
        assertEquals(Arrays.asList("request", "show", "request", "show"), events("banner"));

        fromGame("closeBanner", "");
        // closeBanner must remove the banner from its holder.
        assertEquals(0, bannerHolder().getChildCount());
    }

    @Test
    public void interstitialCountsRequestAndShow() throws Exception {
        SplashActivity.interstitialProbability = 100;
        openGame();

        fromGame("interstitial", "");
        // The interstitial is added to the content view next to the player, which gives two
        // children.
        assertEquals(2, content.getChildCount());
        waitFor(() -> events("interstitial").size() == 2);
        assertEquals(Arrays.asList("request", "show"), events("interstitial"));
    }

    @Test
    public void rewardVideoRewardsOnCloseUnlessSkippedAndIgnoresQuickTaps() throws Exception {
        SplashActivity.rewardVideoProbability = 100;
        // Zeroing lastTime makes the first call count as not quick. The immediate second call is
        // then the quick tap that must be ignored, which is why only one ad view is added.
        AdvEvent.getInstance().lastTime = 0;
        openGame();

        fromGame("rewardVideo", "ADStrategy,VideoAdvPlayResult");
        fromGame("rewardVideo", "ADStrategy,VideoAdvPlayResult");
        assertEquals(2, content.getChildCount());
        click(content.getChildAt(1), "关闭");
        // A close without a skip sends exactly one success message to the object and method named
        // in the event data.
        assertEquals(Arrays.asList("UnitySendMessage ADStrategy.VideoAdvPlayResult(success)"), unityMessages());
        waitFor(() -> events("rewardVideo").size() == 3);
        // complete is counted for the rewarded close, after request and show.
        assertEquals(Arrays.asList("request", "show", "complete"), events("rewardVideo"));

        // lastTime is zeroed again so the third call is not dropped as a quick tap.
        AdvEvent.getInstance().lastTime = 0;
        fromGame("rewardVideo", "ADStrategy,VideoAdvPlayResult");
        // After a skip, the close sends no further message, so the count stays at one.
        click(content.getChildAt(1), "跳过");
        click(content.getChildAt(1), "关闭");
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void statisticsReachServerInOrder() {
        // The device id given to the login call must also appear in the ad statistics that follow.
        AdvEvent.sendLoginStatis("device-1");
        AdvEvent.sendAdvStatis(AdvType.BANNER, AdvEventType.CLICK);
        AdvEvent.sendAdvStatis(AdvType.REWARD_VIDEO, AdvEventType.COMPLETE);

        waitFor(() -> server.statistics.size() == 3);
        List<Map<String, String>> expected = Arrays.asList(
                Map.of("opc", "2", "partnerid", "223", "deviceid", "device-1"),
                Map.of("opc", "1", "advType", "banner", "advEvent", "click", "partnerid", "223", "deviceid", "device-1"),
                Map.of("opc", "1", "advType", "rewardVideo", "advEvent", "complete", "partnerid", "223",
                        "deviceid", "device-1"));
        // Full map equality: each form must hold exactly these fields, opc 2 for login and 1 for
        // ad events with partnerid 223, and they must arrive in call order.
        assertEquals(expected, server.statistics);
    }
}
