/*
 * Copies the current ad request counter from ThemeSettings into its own preference. The value
 * taken at the call stays fixed while the counter keeps growing.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

/**
 * Usage statistics kept in SharedPreferences.
 */
public class StatisticsWorker {

    /** Records how many ad requests came before the latest click. */
    public static void updateRequestOrder(Context context) {
        context.getSharedPreferences("statistics", Context.MODE_PRIVATE).edit()
                .putInt("request_order", ThemeSettings.getAdRequests(context)).apply();
    }
}
