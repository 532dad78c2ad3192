/*
 * Chooses the base URL of content downloads: a JVM system property if it is set, otherwise a fixed
 * default.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;

public class AppSettings {
    private static final String DEFAULT_DOWNLOAD_BASE_URL = "https://cdn.catalog.example/";

    /**
     * Base URL of the content packages, ending in "/"; the system property download.url points it
     * elsewhere.
     */
    public static String getDownloadBaseUrl(Context context) {
        // context is not used; an unset property gives the default.
        return System.getProperty("download.url", DEFAULT_DOWNLOAD_BASE_URL);
    }
}
