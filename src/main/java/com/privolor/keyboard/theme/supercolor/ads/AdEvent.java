/*
 * Ad events that can be passed to listeners; OPEN is the only one.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public enum AdEvent {
    /** The user opened the ad. */
    OPEN
}
