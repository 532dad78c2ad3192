/*
 * States an ad reports to observers. The interstitial loader sets IMPRESSION and CLOSED.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public enum AdStatus {
    CLICK,
    IMPRESSION,
    CLOSED
}
