/*
 * Application subclass adding only a static copy of BuildConfig.CH.
 */
package com.valtatix.drawing;

import android.app.Application;

public class MyApplication extends Application {
    public final static String ch = BuildConfig.CH;
}
