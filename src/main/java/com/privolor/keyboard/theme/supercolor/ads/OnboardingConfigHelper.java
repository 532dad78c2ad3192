/*
 * Reads onboarding switches and ad-wait settings from Firebase Remote Config. The screen checks
 * consult SessionStats first, so a screen already shown stays off whatever the remote flag says.
 * The wait settings fall back to fixed values when the remote value is unknown or too small.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.helper.stats.SessionStats;

import java.util.Locale;

public class OnboardingConfigHelper {
    /**
     * Returns false once the languages screen has been shown, without reading the remote flag.
     */
    public static boolean isLanguagesScreenEnabled(Context context) {
        if (SessionStats.wasLanguagesScreenShown(context))
            return false;
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return remoteConfig.getBoolean("onb_enable_languages_screen");
    }

    /**
     * Returns false once the slides screen has been shown; otherwise the remote flag decides.
     */
    public static boolean isSlidesScreenEnabled(Context context) {
        if (SessionStats.wasSlidesScreenShown(context))
            return false;
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return remoteConfig.getBoolean("onb_enable_slides_screen");
    }

    public static WaitForAdsBreakType getWaitForAdsBreakType() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String breakTypeName = remoteConfig.getString("onb_break_wait_for_ads_type");
        WaitForAdsBreakType breakType;
        try {
            // Matching ignores case, so a lowercase value such as interst_or_waterfall_or_nofill
            // still selects the second constant. An unknown name throws from valueOf and is caught
            // below.
            breakType = WaitForAdsBreakType.valueOf(breakTypeName.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            breakType = WaitForAdsBreakType.DEFAULT;
        }
        return breakType;
    }

    public static long getWaitForAdsMillis() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        long waitMillis = remoteConfig.getLong("onb_wait_for_ads_millis");
        // Floors the wait at 4000 ms: a configured 2500 becomes 4000, 6000 stays 6000, and a
        // missing key (read as 0) also becomes 4000.
        if (waitMillis <= 4000) {
            waitMillis = 4000;
        }
        return waitMillis;
    }

    public static enum WaitForAdsBreakType {
        DEFAULT,
        INTERST_OR_WATERFALL_OR_NOFILL
    }

}
