/*
 * Turns Unity ad events into ad SDK calls and reports ad and login statistics to a stats server.
 * Event.SendEventToNative checks an id with hasEventId, and distributeEvent runs the matching
 * banner, close-banner, interstitial or reward-video method on the UI thread. Each show method is
 * gated first by a probability that SplashActivity filled in, through PGSoulUtil.canPlayAdv, and
 * then by AdManager.hasAd. Statistics are posted on one background executor, so the requests go
 * out one at a time in the order they were submitted. Reward-video outcomes go back to Unity
 * through UnitySendMessage, using the GameObject and method names carried in the event data.
 */
package com.valtatix.drawing.adv;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ad.adcoresdk.manager.AdManager;
import com.ad.adcoresdk.module.AdCallBack;
import com.valtatix.drawing.BuildConfig;
import com.valtatix.drawing.SplashActivity;
import com.valtatix.drawing.utils.HttpUtils;
import com.valtatix.drawing.utils.PGSoulUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton. initAdvSdk must run before distributeEvent or any show method, because
 * they use mActivity, unityPlayer and bannerContainer.
 */
public class AdvEvent {
    public static final String TAG = "---AdvEvent";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdvEvent _instance = new AdvEvent();
    private UnityPlayer unityPlayer;
    /**
     * The ids hasEventId accepts. They must match the case labels in distributeEvent, or an
     * accepted id only logs that it does not exist.
     */
    private String[] eventIdArray = new String[]{"banner", "closeBanner", "interstitial", "rewardVideo"};
    private Activity mActivity;
    /**
     * Empty until sendLoginStatis sets it. sendAdvStatis reads it when its task runs, not when the
     * task is queued.
     */
    public static String deviceId = "";
    private final static String PARTNER_ID = BuildConfig.CHANNELID;
    private final static String ADV_STATIS_URL = "http://stats.example/baobao/1.0/prd/index.php";
    /**
     * A single worker thread, so statistic posts never run in parallel and keep their submission
     * order.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private TimerTask timerTask;
    private ViewGroup bannerContainer;
    /**
     * Reset at the start of each reward video and set by onSkip. onClose checks it to decide
     * whether the reward is granted.
     */
    private boolean hasSkipped = false;

    public static AdvEvent getInstance() {
        return _instance;
    }

    private AdvEvent() {
    }

    /**
     * The SDK is initialised 300 ms later on a Timer thread, with the application context and no
     * handler. bannerContainer is added to the Unity view at the bottom centre, as the host for banners.
     */
    public void initAdvSdk(Activity activity, UnityPlayer unityPlayer) {
        mActivity = activity;
        this.unityPlayer = unityPlayer;

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // mActivity is read when the timer fires on the Timer thread, 300 ms after
                // initAdvSdk returns.
                AdManager.getInstance().init(mActivity.getApplicationContext(), null);
            }
        };

        //延时初始化广告sdk
        new Timer().schedule(timerTask, 300);

        // The real display size is only logged and is not used for layout.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        Log.e(TAG, "widthPixel=" + dm.widthPixels + ", heightPixel=" + dm.heightPixels);

        bannerContainer = new FrameLayout(mActivity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        unityPlayer.addView(bannerContainer, params);
    }

    /**
     * Builds a row of four buttons on top of the Unity view that call the show and close methods
     * directly. The video button passes the fixed pair "ADStrategy,VideoAdvPlayResult".
     */
    private void testButton() {
        LinearLayout linearLayout = new LinearLayout(mActivity);
        Button interstitialBtn = new Button(mActivity);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.BOTTOM;
        interstitialBtn.setLayoutParams(btnParams);
        interstitialBtn.setText("展示插屏");
        interstitialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAdv();
            }
        });
        linearLayout.addView(interstitialBtn);

        Button showBannerBtn = new Button(mActivity);
        LinearLayout.LayoutParams btnParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams1.gravity = Gravity.BOTTOM;
        showBannerBtn.setLayoutParams(btnParams1);
        showBannerBtn.setText("展示banner");
        showBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBannerAdv();
            }
        });
        linearLayout.addView(showBannerBtn);

        Button closeBannerBtn = new Button(mActivity);
        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams2.gravity = Gravity.BOTTOM;
        closeBannerBtn.setLayoutParams(btnParams2);
        closeBannerBtn.setText("关闭banner");
        closeBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBannerAdv();
            }
        });
        linearLayout.addView(closeBannerBtn);

        Button rewardVideoBtn = new Button(mActivity);
        LinearLayout.LayoutParams btnParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams3.gravity = Gravity.BOTTOM;
        rewardVideoBtn.setLayoutParams(btnParams3);
        rewardVideoBtn.setText("展示视频");
        rewardVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardVideoAdv("ADStrategy,VideoAdvPlayResult");
            }
        });
        linearLayout.addView(rewardVideoBtn);
        unityPlayer.addView(linearLayout);
    }

    /**
     * Linear, case-sensitive exact match. A null eventId returns false, because equals(null) is
     * false.
     */
    public boolean hasEventId(String eventId) {
        for (String eventIdItem : eventIdArray) {
            if (eventIdItem.equals(eventId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every action touches views or the SDK, so the switch is posted to the UI thread. mActivity
     * must already be set by initAdvSdk.
     */
    public void distributeEvent(String eventId, final String eventData) {
        Log.e(TAG, "distributeEvent: eventId=" + eventId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (eventId) {
                    case "banner":
                        showBannerAdv();
                        break;
                    case "closeBanner":
                        closeBannerAdv();
                        break;
                    case "interstitial":
                        showInterstitialAdv();
                        break;
                    case "rewardVideo":
                        showRewardVideoAdv(eventData);
                        break;
                    default:
                        Log.e(TAG, "distributeEvent: eventId not exist");
                        break;
                }
            }
        });
    }


    /**
     * Starts at 0, so the first preventQuickClick call passes.
     */
    long lastTime;

    /**
     * Example with threshold 3000: a call at time 10000 passes and stores 10000; a call at 12000
     * fails, since 2000 is not more than 3000, and does not move the window; a call at 13001
     * passes.
     */
    public boolean preventQuickClick(long threshold) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime > threshold) {
            lastTime = curTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stays false until the first banner onShow. Every later show also records a REQUEST, so each
     * repeat show is paired with a request. Closing the banner resets it.
     */
    private boolean isLoopPlay = false;

    /**
     * The REQUEST statistic is sent before hasAd is checked, so it is counted even when no ad is
     * ready. Ad type 1 gets no container, and its callbacks only report clicks and shows.
     */
    private void showInterstitialAdv() {
        if (!PGSoulUtil.canPlayAdv(SplashActivity.interstitialProbability)) return;
        sendAdvStatis(AdvType.INTERSTITIAL, AdvEventType.REQUEST);
        Log.e(TAG, "showInterstitialAdv: AdManager.getInstance().hasAd()=" + AdManager.getInstance().hasAd());
        if (AdManager.getInstance().hasAd()) {
            AdManager.getInstance().showAd(1, mActivity, new AdCallBack() {
                @Override
                public void onClick(View view, int i) {
                    Log.e(TAG, "showInterstitialAdv: onClick");
                    sendAdvStatis(AdvType.INTERSTITIAL, AdvEventType.CLICK);

                }

                @Override
                public void onShow(View view, int i) {
                    Log.e(TAG, "showInterstitialAdv: onShow");
                    sendAdvStatis(AdvType.INTERSTITIAL, AdvEventType.SHOW);

                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "showInterstitialAdv: onError,code=" + i + ",message=" + s);

                }

                @Override
                public void onLoaded() {
                    Log.e(TAG, "showInterstitialAdv: onLoaded");

                }

                @Override
                public void onClose() {
                    Log.e(TAG, "showInterstitialAdv: onClose");
                }

                @Override
                public void onSkip() {
                    Log.e(TAG, "showInterstitialAdv: onSkip");

                }

            }, null, 0, 0);
        }
    }


    private void showBannerAdv() {
        if (!PGSoulUtil.canPlayAdv(SplashActivity.bannerProbability)) return;
        sendAdvStatis(AdvType.BANNER, AdvEventType.REQUEST);
        Log.e(TAG, "showBannerAdv: AdManager.getInstance().hasAd()=" + AdManager.getInstance().hasAd());
        if (AdManager.getInstance().hasAd()) {
            // Type 2 banner, drawn into bannerContainer at 640 x 100.
            AdManager.getInstance().showAd(2, mActivity, new AdCallBack() {
                @Override
                public void onClick(View view, int i) {
                    Log.e(TAG, "showBannerAdv: onClick");
                    sendAdvStatis(AdvType.BANNER, AdvEventType.CLICK);
                    // A click on the banner also removes it and resets isLoopPlay.
                    closeBannerAdv();
                }

                @Override
                public void onShow(View view, int i) {
                    Log.e(TAG, "showBannerAdv: onShow");
                    if (isLoopPlay) {
                        sendAdvStatis(AdvType.BANNER, AdvEventType.REQUEST);
                    } else {
                        isLoopPlay = true;
                    }
                    sendAdvStatis(AdvType.BANNER, AdvEventType.SHOW);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "showBannerAdv: onError,code=" + i + ",message=" + s);

                }

                @Override
                public void onLoaded() {
                    Log.e(TAG, "showBannerAdv: onLoaded");

                }

                @Override
                public void onClose() {
                    Log.e(TAG, "showBannerAdv: onClose");
                    closeBannerAdv();
                    isLoopPlay = false;
                }

                @Override
                public void onSkip() {
                    Log.e(TAG, "showBannerAdv: onSkip");

                }

            }, bannerContainer, 640, 100);
        }
    }

    /**
     * With an empty container, this only resets isLoopPlay. bannerContainer exists only after
     * initAdvSdk.
     */
    private void closeBannerAdv() {
        isLoopPlay = false;
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Checks run in this order: probability, the 3000 ms click guard, then the REQUEST statistic.
     * A call rejected by the probability check does not touch lastTime.
     */
    private void showRewardVideoAdv(String eventData) {
        if (!PGSoulUtil.canPlayAdv(SplashActivity.rewardVideoProbability)) return;
        if (!preventQuickClick(3000)) return;//3秒后才可以点击视频
        sendAdvStatis(AdvType.REWARD_VIDEO, AdvEventType.REQUEST);
        // eventData must be "GameObject,Method": for example "ADStrategy,VideoAdvPlayResult" gives
        // gameObj ADStrategy and method VideoAdvPlayResult. Without a comma, index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] gameObjMethodArray = eventData.split(",");
        final String gameObj = gameObjMethodArray[0];
        final String method = gameObjMethodArray[1];

        // Reset before showAd, so a skip in an earlier video cannot cancel this reward. If hasAd
        // is false, Unity receives no reply at all.
        hasSkipped = false;
        if (AdManager.getInstance().hasAd()) {
            AdManager.getInstance().showAd(4, mActivity, new AdCallBack() {
                @Override
                public void onClick(View view, int i) {
                    Log.e(TAG, "showRewardVideoAdv: onClick");
                    sendAdvStatis(AdvType.REWARD_VIDEO, AdvEventType.CLICK);

                }

                @Override
                public void onShow(View view, int i) {
                    Log.e(TAG, "showRewardVideoAdv: onShow");
                    sendAdvStatis(AdvType.REWARD_VIDEO, AdvEventType.SHOW);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "showRewardVideoAdv: onError,code=" + i + ",message=" + s);
                    // Unity is told "NoAds" so the caller can finish waiting without a reward.
                    UnityPlayer.UnitySendMessage(gameObj, method, "NoAds");
                }

                @Override
                public void onLoaded() {
                    // The video is shown as soon as it has loaded, through showFullAd.
                    AdManager.getInstance().showFullAd(mActivity);
                    Log.e(TAG, "showRewardVideoAdv: onLoaded");
                }

                @Override
                public void onClose() {
                    Log.e(TAG, "showRewardVideoAdv: onClose");
                    // Only a close without a skip grants the reward: Unity receives "success" and
                    // COMPLETE is recorded. A skip followed by a close sends nothing to Unity.
                    if (!hasSkipped) {
                        UnityPlayer.UnitySendMessage(gameObj, method, "success");
                        sendAdvStatis(AdvType.REWARD_VIDEO, AdvEventType.COMPLETE);
                    }
                }

                @Override
                public void onSkip() {
                    Log.e(TAG, "showRewardVideoAdv: onSkip");
                    hasSkipped = true;
                }

            }, null, 0, 0);
        }
    }

    /**
     * Posts opc "1" with the ad type, event, partner id and current deviceId on the shared
     * executor. The response is only logged.
     */
    public static void sendAdvStatis(final AdvType advType, final AdvEventType advEventType) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("opc", "1");
                map.put("advType", advType.getValue());
                map.put("advEvent", advEventType.getValue());
                map.put("partnerid", PARTNER_ID);
                map.put("deviceid", deviceId);
                Log.e(TAG, "sendAdvStatis:advType=" + advType.getValue() + "; advEvent=" + advEventType.getValue());
                String res = HttpUtils.submitPostData(ADV_STATIS_URL, map, "utf-8");
                Log.e(TAG, "sendAdvStatis:res=" + res);
            }
        });
    }

    /**
     * Sets the static deviceId before queueing, so this post and every later ad statistic carry
     * it. The post uses opc "2".
     */
    public static void sendLoginStatis(String deviceId) {
        AdvEvent.deviceId = deviceId;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("opc", "2");
                map.put("partnerid", PARTNER_ID);
                map.put("deviceid", AdvEvent.deviceId);
                String res = HttpUtils.submitPostData(ADV_STATIS_URL, map, "utf-8");
                Log.e(TAG, "sendLoginStatis:res=" + res);
            }
        });
    }

    /**
     * Value returned by Event.SendEventToNative for the "getChannelId" event.
     */
    public String getChannelId() {
        return BuildConfig.CH;
    }


}
