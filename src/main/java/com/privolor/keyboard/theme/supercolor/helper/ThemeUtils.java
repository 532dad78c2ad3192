/*
 * Derives catalog and store values from the package of the generated R class.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import com.privolor.keyboard.theme.supercolor.R;

public class ThemeUtils {
    /**
     * Read once, when the class loads.
     */
    private static final String APP_ID = R.class.getPackage().getName();

    /** This theme's short name in the catalog: the last part of the app id. */
    public static String getShortName() {
        // For com.privolor.keyboard.theme.supercolor this gives supercolor. With no dot,
        // lastIndexOf gives -1 and the whole id is returned.
        return APP_ID.substring(APP_ID.lastIndexOf('.') + 1);
    }

    /** The utm_source of links to the store: the app id. */
    public static String getUtmSource() {
        return APP_ID;
    }
}
