// Stand-in for the ad SDK (com.ad.adcoresdk), which can't be had here. It serves one placeholder ad
// of each type: a coloured block with the word 广告, a 关闭 button, and 跳过 on splash and reward
// video ads. Ad types: 1 interstitial, 2 banner, 3 splash, 4 reward video.
package com.ad.adcoresdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.adcoresdk.module.AdCallBack;

public class AdManager {
    private static final String TAG = "AdManager";
    private static final int[] COLORS = {Color.rgb(120, 40, 140), Color.rgb(30, 70, 160),
            Color.rgb(170, 60, 20), Color.rgb(20, 110, 120)};
    private static final AdManager instance = new AdManager();
    private volatile boolean loaded;
    private View fullAd;
    private AdCallBack fullAdCallBack;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Loads the ads; a handler is sent 100, a splash ad is ready.
     */
    public void init(Context context, Handler handler) {
        Log.i(TAG, "init: channel key=" + ReadAssetsConfig.keyChannel + ", product key=" + ReadAssetsConfig.keyProduct);
        loaded = true;
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    public boolean hasAd() {
        return loaded;
    }

    /**
     * Puts the ad in container, at width x height when given, or over the activity's content when
     * container is null. A reward video (4) waits for showFullAd.
     */
    public void showAd(final int type, Activity activity, final AdCallBack callBack, ViewGroup container,
                       int width, int height) {
        if (!loaded) {
            callBack.onError(-1, "AdManager.init has not been called");
            return;
        }
        final LinearLayout ad = new LinearLayout(activity);
        ad.setBackgroundColor(COLORS[type - 1]);
        TextView label = new TextView(activity);
        label.setText("广告 " + type);
        label.setTextColor(Color.WHITE);
        ad.addView(label);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClick(v, type);
            }
        });
        if (type == 3 || type == 4) {
            Button skip = new Button(activity);
            skip.setText("跳过");
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onSkip();
                }
            });
            ad.addView(skip);
        }
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                callBack.onClose();
            }
        });
        ad.addView(close);
        ViewGroup.LayoutParams params = width > 0 && height > 0 ? new ViewGroup.LayoutParams(width, height)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (container != null) {
            container.addView(ad, params);
        } else {
            activity.addContentView(ad, params);
        }
        if (type == 4) {
            ad.setVisibility(View.INVISIBLE);
            fullAd = ad;
            fullAdCallBack = callBack;
        }
        callBack.onLoaded();
        if (type != 4) {
            callBack.onShow(ad, type);
        }
        if (type == 2 && container != null) {
            refreshBanner(ad, callBack);
        }
    }

    /**
     * Shows the loaded reward video.
     */
    public void showFullAd(Activity activity) {
        if (fullAd != null) {
            fullAd.setVisibility(View.VISIBLE);
            fullAdCallBack.onShow(fullAd, 4);
            fullAd = null;
        }
    }

    /**
     * A banner shows again every 30 s while it is still attached.
     */
    private void refreshBanner(final View ad, final AdCallBack callBack) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ad.getParent() != null) {
                    callBack.onShow(ad, 2);
                    refreshBanner(ad, callBack);
                }
            }
        }, 30000);
    }
}
