/*
 * Only reads the two flags, from the same preferences file. Both are false until they are written,
 * and nothing in this class writes them.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;

/**
 * Which onboarding screens were shown, kept in SharedPreferences "session_stats".
 */
public class SessionStats {

    public static boolean wasLanguagesScreenShown(Context context) {
        return context.getSharedPreferences("session_stats", Context.MODE_PRIVATE).getBoolean("languages_screen_shown", false);
    }

    public static boolean wasSlidesScreenShown(Context context) {
        return context.getSharedPreferences("session_stats", Context.MODE_PRIVATE).getBoolean("slides_screen_shown", false);
    }
}
