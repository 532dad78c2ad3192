/*
 * Static helpers that start the system battery optimization screens from the given context and
 * build preview image URLs from the download base URL.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

public class Utility {

    /** The direct request to ignore battery optimizations exists from Android 6.0 (API 23). */
    public static boolean isBatteryOptimizationRequestAvailable() {
        // Check this before using either intent: both settings actions exist only from API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Asks the user to exempt this app from battery optimizations. */
    public static void requestIgnoreBatteryOptimization(Context context) {
        // The package: URI names this app. The action needs the
        // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission, and since no NEW_TASK flag is added,
        // the call needs an activity context.
        context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** Opens the list of apps and their battery optimization, to change it by hand. */
    public static void openBatteryOptimizationSettings(Context context) {
        // No NEW_TASK flag is added here either, so call it with an activity context.
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /** The preview image of the theme with this short name, on the download server. */
    public static String getPreviewUrl(Context context, String shortName) {
        // For shortName supercolor, this appends previews/supercolor.png to the base URL, which
        // relies on the base ending in a slash.
        return AppSettings.getDownloadBaseUrl(context) + "previews/" + shortName + ".png";
    }
}
