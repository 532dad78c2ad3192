/*
 * A class with no fields of its own; EMPTY is one shared instance of it.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * A native ad shown over the whole screen; EMPTY stands for none.
 */
public class NativeFullscreenAd {
    public static final NativeFullscreenAd EMPTY = new NativeFullscreenAd();
}
