package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics service, which is not served here: it only logs each event.
 */
public class MobclickAgent {

    /**
     * Context is ignored here, unlike Umeng, which records the event.
     */
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent: " + eventId);
    }
}
