// Stand-in for the ad SDK (com.ad.adcoresdk), which can't be had here: the callbacks of one ad.
package com.ad.adcoresdk.module;

import android.view.View;

public interface AdCallBack {
    void onClick(View view, int type);

    void onShow(View view, int type);

    void onError(int code, String message);

    void onLoaded();

    void onClose();

    void onSkip();
}
