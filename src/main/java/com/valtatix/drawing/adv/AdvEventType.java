/*
 * Lists the four steps of an ad's life; each constant carries the lowercase string that getValue()
 * returns for the statistics form.
 */
package com.valtatix.drawing.adv;

/**
 * What happened to an ad; getValue() is posted as advEvent.
 */
public enum AdvEventType {
    REQUEST("request"),
    SHOW("show"),
    CLICK("click"),
    COMPLETE("complete");

    private final String value;

    AdvEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
