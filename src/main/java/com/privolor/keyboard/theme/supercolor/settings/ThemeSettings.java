/*
 * Stores the theme name and the ad counters in the theme_settings preferences file. Every count
 * reads as 0 until it is written. An increment reads the count, adds one and writes it back with
 * apply, which updates memory at once and the disk later, so a read right after it sees the new
 * value. Loads also record the type of the last load. Impressions also raise a count of ads seen
 * since the last click, which resetAdsWithoutClick sets back to 0.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The theme's stored values and the ad counters, in SharedPreferences.
 */
public class ThemeSettings {
    private static final String NATIVE_AD_LOADS = "native_ad_loads";
    private static final String INTERSTITIAL_AD_LOADS = "interstitial_ad_loads";
    private static final String AD_CLICKS = "ad_clicks";
    private static final String AD_REQUESTS = "ad_requests";
    private static final String AD_IMPRESSIONS = "ad_impressions";
    private static final String ADS_WITHOUT_CLICK = "ads_without_click";

    /**
     * Android caches one SharedPreferences object per file name, so fetching it in every call does
     * not reopen the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("theme_settings", Context.MODE_PRIVATE);
    }

    private static int getCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private static void increment(Context context, String key) {
        prefs(context).edit().putInt(key, getCount(context, key) + 1).apply();
    }

    public static String getThemeName(Context context) {
        // Falls back to the app_name string until a theme name is stored.
        return prefs(context).getString("theme_name", context.getString(R.string.app_name));
    }

    public static void markDownloadClicked(Context context) {
        // Only sets the flag; nothing in this class reads or clears it.
        prefs(context).edit().putBoolean("download_clicked", true).apply();
    }

    /** Counts a loaded ad under key, and makes adType the type of the last loaded ad. */
    private static void countAdLoad(Context context, String key, String adType) {
        // Count and type go through one editor and one apply. After two native loads and one
        // interstitial load, the counts are 2 and 1, and the type is whichever load came last.
        prefs(context).edit().putInt(key, getCount(context, key) + 1).putString("ad_type", adType).apply();
    }

    public static void incrementNativeAdLoads(Context context) {
        countAdLoad(context, NATIVE_AD_LOADS, "native");
    }

    public static int getNativeAdLoads(Context context) {
        return getCount(context, NATIVE_AD_LOADS);
    }

    public static void incrementInterstitialAdLoads(Context context) {
        countAdLoad(context, INTERSTITIAL_AD_LOADS, "interstitial");
    }

    public static int getInterstitialAdLoads(Context context) {
        return getCount(context, INTERSTITIAL_AD_LOADS);
    }

    /** The type of the last loaded ad; "" before any. */
    public static String getAdType(Context context) {
        return prefs(context).getString("ad_type", "");
    }

    public static String getLoadStrategy(Context context) {
        // Returns default until a value is stored under load_strategy; nothing in this class
        // stores one.
        return prefs(context).getString("load_strategy", "default");
    }

    public static void incrementAdClicks(Context context) {
        increment(context, AD_CLICKS);
    }

    public static int getAdClicks(Context context) {
        return getCount(context, AD_CLICKS);
    }

    public static void incrementAdRequests(Context context) {
        increment(context, AD_REQUESTS);
    }

    public static int getAdRequests(Context context) {
        return getCount(context, AD_REQUESTS);
    }

    /** Counts an impression, and one more ad seen since the last click. */
    public static void incrementAdImpressions(Context context) {
        // Three impressions, then a click that calls resetAdsWithoutClick, then one more
        // impression leave ad_impressions at 4 and ads_without_click at 1.
        increment(context, AD_IMPRESSIONS);
        increment(context, ADS_WITHOUT_CLICK);
    }

    public static void resetAdsWithoutClick(Context context) {
        prefs(context).edit().putInt(ADS_WITHOUT_CLICK, 0).apply();
    }

    /** Remembers how many impressions had been made at the latest click. */
    public static void updateImpressionCount(Context context) {
        // A snapshot: later impressions raise ad_impressions but leave impressions_at_click as it
        // is until the next call.
        prefs(context).edit().putInt("impressions_at_click", getCount(context, AD_IMPRESSIONS)).apply();
    }
}
