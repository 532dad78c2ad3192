/*
 * A single shared error result. The private constructor makes INSTANCE the only one, and its
 * isError returns true, which is what makes the buffered loader try the next placement.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * The result of a failed native ad request.
 */
public class NativeAdResultError extends NativeAdResult {
    public static final NativeAdResultError INSTANCE = new NativeAdResultError();

    private NativeAdResultError() {
    }

    @Override
    public boolean isError() {
        return true;
    }
}
