/*
 * Turns one paid event of an ad into a Bundle holding its value in currency units, placement id,
 * group index, format and response id. The Bundle is logged, then sent to Firebase Analytics as
 * ad_revenue.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the revenue of paid ad events to analytics, and to the log under the tag
 * "AdRevenueManager".
 */
public class AdRevenueManager {

    /**
     * group is the index of the placement group that holds placementId, or -1.
     */
    public static void logRevenue(Context context, AdValue adValue, ResponseInfo responseInfo, String placementId, boolean isNative, int group) {
        Bundle params = new Bundle();
        // Micros are millionths of the currency unit, so 2500 micros is sent as 0.0025.
        params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros() / 1_000_000.0);
        params.putString("placement", placementId);
        // -1 is sent as it is when the placement is in no group.
        params.putInt("group", group);
        // Any ad that is not native is reported as interstitial.
        params.putString("format", isNative ? "native" : "interstitial");
        params.putString("response_id", responseInfo.getResponseId());
        Log.d("AdRevenueManager", "ad_revenue " + params);
        FirebaseAnalytics.getInstance(context).logEvent("ad_revenue", params);
    }
}
