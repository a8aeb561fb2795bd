// Stand-in for the ad SDK (com.ad.adcoresdk), which can't be had here: the keys under which the
// SDK reads its channel and product.
package com.ad.adcoresdk.manager;

public class ReadAssetsConfig {
    static String keyChannel;
    static String keyProduct;

    public static void setKeyChannel(String key) {
        keyChannel = key;
    }

    public static void setKeyProduct(String key) {
        keyProduct = key;
    }
}
