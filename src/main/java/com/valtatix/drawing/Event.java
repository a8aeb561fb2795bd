/*
 * Static entry point for events sent from Unity: "getChannelId" returns AdvEvent's channel value,
 * ids listed in AdvEvent are dispatched to it, and all other calls return an empty string.
 */
package com.valtatix.drawing;

import android.util.Log;

import com.valtatix.drawing.adv.AdvEvent;

public class Event {


    //与unity交互
    public static String SendEventToNative(String eventId, String eventData) {
        Log.i("Unity", String.format("SendEventToNative eventId: %s  eventData: %s", eventId, eventData));
        if ("getChannelId".equals(eventId)) {
            return AdvEvent.getInstance().getChannelId();
        }
        if (AdvEvent.getInstance().hasEventId(eventId)) {
            AdvEvent.getInstance().distributeEvent(eventId, eventData);
        }
        return "";
    }
}
