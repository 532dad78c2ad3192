/*
 * Results are ads by default; NativeAdResultError overrides isError to return true.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * What a native ad request gave: an ad, or an error.
 */
public abstract class NativeAdResult {

    public boolean isError() {
        return false;
    }
}
