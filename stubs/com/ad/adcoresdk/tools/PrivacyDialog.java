// Stand-in for the ad SDK (com.ad.adcoresdk), which can't be had here: its privacy dialog.
package com.ad.adcoresdk.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PrivacyDialog {

    public static void showPrivacyDialog(final Context context, Activity activity, final PrivacyDialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("我们会收集设备标识用于广告和统计。请阅读并同意隐私政策后继续使用。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesTools.setIsShowPrivacyDialog(context, false);
                        callback.onAgree();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRefuse();
                    }
                })
                .show();
    }
}
