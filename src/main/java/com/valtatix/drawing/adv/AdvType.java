/*
 * Maps each ad kind to the string that getValue() returns; REWARD_VIDEO gives the camel-case
 * rewardVideo, which is the value the tests filter on.
 */
package com.valtatix.drawing.adv;

/**
 * The ad kinds counted by the statistics server; getValue() is posted as advType.
 */
public enum AdvType {
    SPLASH("splash"),
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARD_VIDEO("rewardVideo");

    private final String value;

    AdvType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
