/*
 * Launch screen that uses a remote control response to decide whether and how ads run, then hands
 * off to MainActivity. onCreate registers the SDK keys and checks storage and phone-state
 * permissions; whether they are granted or denied, it then POSTs to controlUrl on a worker thread.
 * A result of "0" stores the four static probabilities, which AdvEvent also reads, and then goes
 * either through the consent dialog or straight to requestSplashAdv; any other result goes
 * straight to MainActivity. requestSplashAdv starts AdManager with mHandler, whose messages show
 * the splash ad or move on, and the ad's error, close and skip callbacks all end in
 * startNextActivity.
 */
package com.valtatix.drawing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ad.adcoresdk.manager.AdManager;
import com.ad.adcoresdk.manager.ReadAssetsConfig;
import com.ad.adcoresdk.module.AdCallBack;
import com.ad.adcoresdk.tools.PrivacyDialog;
import com.ad.adcoresdk.tools.PrivacyDialogCallback;
import com.ad.adcoresdk.tools.SharedPreferencesTools;
import com.valtatix.drawing.adv.AdvEvent;
import com.valtatix.drawing.adv.AdvEventType;
import com.valtatix.drawing.adv.AdvType;
import com.valtatix.drawing.utils.DeviceIdUtil;
import com.valtatix.drawing.utils.HttpUtils;
import com.valtatix.drawing.utils.MyEasyPermissions;
import com.valtatix.drawing.utils.PGSoulUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyEasyPermissions.PermissionCallbacks so that the permission result, granted or
 * denied, can resume the startup flow.
 */
public class SplashActivity extends Activity implements MyEasyPermissions.PermissionCallbacks {
    private static final String TAG = "---SplashActivity";
    private FrameLayout mSplashContainer;
    /**
     * Endpoint for the ad control request sent by getSplashAdvControl.
     */
    public final static String controlUrl = "https://control.example/1.0/1.0.0/getcontrol_prd.php";
    /**
     * The four static probabilities stay 0 until a control response with result "0" is parsed.
     * AdvEvent reads the banner, interstitial and reward-video values through
     * PGSoulUtil.canPlayAdv.
     */
    public static int splashProbability = 0;
    public static int bannerProbability = 0;
    public static int interstitialProbability = 0;
    public static int rewardVideoProbability = 0;

    /**
     * Main-looper handler passed to AdManager.init in requestSplashAdv. what 100 shows the splash
     * ad into mSplashContainer and 101 moves on. Any Throwable thrown while handling also calls
     * startNextActivity, so a failure still leaves the splash screen.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage: msg.what=" + msg.what);
            try {
                switch (msg.what) {
                    case 100: // show the splash ad
                        Log.e(TAG, "handleMessage: AppHandlerMsg.SHOW_FULL_AD");
                        // Ad type 3 is drawn into mSplashContainer with both size arguments 0.
                        // Click and show only report statistics, while error, close and skip each
                        // continue to MainActivity.
                        AdManager.getInstance().showAd(3, SplashActivity.this, new AdCallBack() {
                            @Override
                            public void onClick(View view, int i) {
                                Log.e(TAG, "AdCallBack: onClick");
                                AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.CLICK);

                            }

                            @Override
                            public void onShow(View view, int i) {
                                Log.e(TAG, "AdCallBack: onShow");
                                AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.SHOW);

                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "AdCallBack: onError,code=" + i + ",message=" + s);
                                startNextActivity();

                            }

                            @Override
                            public void onLoaded() {
                                Log.e(TAG, "AdCallBack: onLoaded");

                            }

                            @Override
                            public void onClose() {
                                Log.e(TAG, "AdCallBack: onClose");
                                startNextActivity();

                            }

                            @Override
                            public void onSkip() {
                                Log.e(TAG, "AdCallBack: onSkip");
                                startNextActivity();

                            }
                        }, mSplashContainer, 0, 0);
                        break;
                    case 101: // go to the next page
                        Log.e(TAG, "handleMessage: AppHandlerMsg.GO_NEXT_PAGE");
                        startNextActivity();
                        break;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                startNextActivity();
            }
            // Runs after the switch for every message, including what values that neither case
            // handles.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        mSplashContainer = findViewById(R.id.splash_container);
        Log.e(TAG, "--- SplashActivity onCreate");
        PGSoulUtil.hideNavigationBar(this);
        // Runs before requestPermissions, so the SDK channel and product keys are set before any
        // path reaches AdManager.init.
        setSDKChannelAndProduct();
        requestPermissions();
        // Stores the device id in AdvEvent.deviceId, which later ad statistics read, and queues
        // the login statistic. This runs whatever the permission outcome.
        AdvEvent.sendLoginStatis(DeviceIdUtil.getDeviceId(this));

    }

    /**
     * If both permissions are already held, the control request starts at once. Otherwise the
     * request uses code 10000, and both permission callbacks continue with getSplashAdvControl for
     * that code, so a denial does not stop startup.
     */
    private void requestPermissions() {
        final String[] permNeeds = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (MyEasyPermissions.hasPermissions(this, permNeeds)) {
            Log.e(TAG, "-------have Permissions");
            getSplashAdvControl();
        } else {
            MyEasyPermissions.requestPermissions(this, "", 10000, permNeeds);
        }
    }

    void setSDKChannelAndProduct() {
        ReadAssetsConfig.setKeyChannel(BuildConfig.yehuo_sdk_channel);
        ReadAssetsConfig.setKeyProduct(BuildConfig.yehuo_sdk_product);
    }

    /**
     * Runs on a new thread because submitPostData returns the response body directly, so the call
     * waits for the server. Later UI work is posted back through runOnUiThread.
     */
    private void getSplashAdvControl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("idg", "20200708");
                map.put("env", "PRD");
                map.put("version", "1.0.0");
                map.put("ch", BuildConfig.CH);
                map.put("plf", "Android");
                String responseStr = HttpUtils.submitPostData(controlUrl, map, "utf-8");
                Log.e(TAG, "---------getSplashAdvControl:" + responseStr);
                JSONObject jsonObject;
                try {
                    // Expected shape, for example
                    // {"result":"0","SwitchControl":{"Splash":"50","Banner":"30",...,"PrivacyDialog":"1"}},
                    // which gives splashProbability 50. SwitchControl may be an object or its
                    // string form, because getString returns text either way and the text is
                    // parsed again.
                    jsonObject = new JSONObject(responseStr);
                    String result = jsonObject.getString("result");
                    if ("0".equals(result)) {
                        JSONObject advControl = new JSONObject(jsonObject.getString("SwitchControl"));
                        splashProbability = Integer.parseInt(advControl.getString("Splash"));
                        bannerProbability = Integer.parseInt(advControl.getString("Banner"));
                        interstitialProbability = Integer.parseInt(advControl.getString("Interstitial"));
                        rewardVideoProbability = Integer.parseInt(advControl.getString("RewardVideo"));
                        // With PrivacyDialog "1", the consent path runs on the UI thread. With
                        // "0", the splash ad is requested directly.
                        if ("1".endsWith(advControl.getString("PrivacyDialog"))) {
                            enablePrivacyDialog();
                            Log.i(TAG, "隐私政策开");
                        } else {
                            Log.i(TAG, "隐私政策关");
                            requestSplashAdv();
                        }
                    } else {
                        // A result other than "0" skips every splash-ad step and leaves the
                        // probabilities unchanged.
                        startNextActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    enablePrivacyDialog();
                }
            }
        }).start();
    }

    /**
     * Can be called from the control thread or from a dialog callback, so the SDK init is posted
     * to the UI thread. When canPlayAdv declines, the user goes straight on to MainActivity.
     */
    private void requestSplashAdv() {
        if (PGSoulUtil.canPlayAdv(splashProbability)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "requestSplashAdv: start");
                    AdManager.getInstance().init(SplashActivity.this, mHandler);

                    // The REQUEST statistic is sent as soon as init is called, before the SDK has
                    // reported whether an ad loaded.
                    AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.REQUEST);
                }
            });
        } else {
            startNextActivity();
        }
    }

    /**
     * Called from the control thread, so this posts showPrivacyDialog onto the UI thread before
     * any dialog work is done.
     */
    private void enablePrivacyDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrivacyDialog();
            }
        });
    }

    /**
     * Clears any splash ad views, then launches MainActivity with fade animations looked up by
     * name. This activity is finished 5000 ms later on the main looper rather than immediately.
     */
    private void startNextActivity() {
        if (mSplashContainer.getChildCount() > 0) {
            mSplashContainer.removeAllViews();
        }
        Log.e(TAG, "startNextActivity");
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(getResourceId("alpha_in", "anim"),
                getResourceId("alpha_out", "anim")); //切换Activity启动和退出的动画效果
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
                Log.e(TAG, "run:  SplashActivity.this.finish()");
            }
        }, 5000);
    }

    /**
     * The dialog is shown only when AdManager reports no ad and the stored preference asks for it;
     * otherwise the splash ad is requested directly. Agreeing requests the ad, and refusing ends
     * the process through System.exit(0).
     */
    private void showPrivacyDialog() {
        Log.e(TAG, "showPrivacyDialog: AdManager.getInstance().hasAd()=" + AdManager.getInstance().hasAd());
        Log.e(TAG, "showPrivacyDialog: getIsShowPrivacyDialog=" + SharedPreferencesTools.getIsShowPrivacyDialog(getApplicationContext()));
        if (!AdManager.getInstance().hasAd() && SharedPreferencesTools.getIsShowPrivacyDialog(getApplicationContext())) {
            Log.e(TAG, "showPrivacyDialog");
            PrivacyDialog.showPrivacyDialog(getApplicationContext(), this, new PrivacyDialogCallback() {
                @Override
                public void onAgree() {
                    requestSplashAdv();
                }

                @Override
                public void onRefuse() {
                    System.exit(0);
                }
            });
        } else {
            requestSplashAdv();
        }
    }

    /**
     * getIdentifier returns 0 when no resource matches, and overridePendingTransition treats 0 as
     * no animation.
     */
    private int getResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsGranted:" + requestCode);
        if (requestCode == 10000) {
            getSplashAdvControl();
        }
    }

    /**
     * A toast tells the user that permission failed, but the flow still continues to the control
     * request.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsDenied:" + requestCode);
        Toast.makeText(this, "获取权限失败", Toast.LENGTH_LONG).show();
        if (requestCode == 10000) {
            getSplashAdvControl();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MyEasyPermissions receives the raw result and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
