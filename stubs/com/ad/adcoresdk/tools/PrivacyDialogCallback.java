// Stand-in for the ad SDK (com.ad.adcoresdk), which can't be had here: the privacy dialog's answer.
package com.ad.adcoresdk.tools;

public interface PrivacyDialogCallback {
    void onAgree();

    void onRefuse();
}
