/*
 * Static wrappers over Crashlytics and Analytics. log writes one message to both logcat and the
 * crash log, logException records a non-fatal, and the two screen methods send events that differ
 * in their event name and parameters.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseHelper {

    /** Writes to the log and to the crash reports' log. */
    public static void log(String tag, String message) {
        Log.d(tag, message);
        // Crashlytics keeps these lines and sends them with the next crash or non-fatal report,
        // each prefixed by its tag.
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    /** Reports a caught exception as a non-fatal crash. */
    public static void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /** Logs an event named after the screen, with the class that showed it. */
    public static void sendScreenEvent(Context context, String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString("screen_class", screenClass);
        // screenName becomes the event name itself, so it must follow the Analytics naming rules
        // for events rather than being free text.
        FirebaseAnalytics.getInstance(context).logEvent(screenName, params);
    }

    /** Logs a screen view of screenName. */
    public static void logScreen(Context context, String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClass);
        // screen_view is the predefined Analytics screen event, and screen_name and screen_class
        // are the keys it reads.
        FirebaseAnalytics.getInstance(context).logEvent("screen_view", params);
    }
}
