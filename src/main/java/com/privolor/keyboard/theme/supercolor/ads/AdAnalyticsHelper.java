/*
 * Builds one Bundle per kind of ad event and hands it to logEvent, which writes the event name and
 * params to logcat and sends them to Firebase Analytics. Each public method fixes the event name
 * and its parameter keys, so callers pass only the values.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs ad events to analytics, and to the log under the tag "AdAnalyticsHelper".
 */
public class AdAnalyticsHelper {
    private final Context context;

    public AdAnalyticsHelper(Context context) {
        this.context = context;
    }

    /**
     * Values are sent as given; the helper keeps no counters of its own, so seconds and numAdLoads
     * must already be totals.
     */
    public void logTimeAway(String analyticsName, long seconds, int numAdLoads) {
        Bundle params = new Bundle();
        params.putString("ad_name", analyticsName);
        params.putLong("seconds", seconds);
        params.putInt("ad_loads", numAdLoads);
        logEvent("ad_time_away", params);
    }

    /**
     * numClicks is whatever total the caller has counted; it is not incremented here.
     */
    public void logAdClick(int numClicks, String placement, String loadStrategy, String adType) {
        Bundle params = new Bundle();
        params.putInt("clicks", numClicks);
        params.putString("placement", placement);
        params.putString("load_strategy", loadStrategy);
        params.putString("ad_type", adType);
        logEvent("ad_click", params);
    }

    /**
     * Only the placement goes with an impression, under the event name ad_impression_custom.
     */
    public void logAdImpression(String placement) {
        Bundle params = new Bundle();
        params.putString("placement", placement);
        logEvent("ad_impression_custom", params);
    }

    /**
     * Both outputs get the same name and params, so the debug log shows exactly what analytics
     * received.
     */
    private void logEvent(String name, Bundle params) {
        Log.d("AdAnalyticsHelper", name + " " + params);
        // The Analytics instance is fetched from the stored context on every event rather than
        // cached in a field.
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
