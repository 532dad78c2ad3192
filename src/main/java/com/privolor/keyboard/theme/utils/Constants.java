/*
 * Holds a fixed store URL, to which callers append query parameters to build full links.
 */
package com.privolor.keyboard.theme.utils;

public class Constants {
    /** Store page of the keyboard the themes are made for; callers append "&referrer=...". */
    public static final String KEYBOARD_MARKET_URL = "market://details?id=com.privolor.keyboard";
}
