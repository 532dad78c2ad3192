/*
 * Result object holding one AdMob native ad and whether it is a template; both are fixed at build
 * time. shown starts false, and revenueMicros is written later by AdmobNativeLoader when a paid
 * event arrives, so both can change after the result is published.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdResultAdmobUnified extends NativeAdResult {
    public final boolean isTemplate;
    public final NativeAd nativeAd;
    public boolean shown = false;
    /**
     * Stays 0 until the ad's paid-event listener reports a value.
     */
    public long revenueMicros;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private NativeAd nativeAd;
        private boolean isTemplate;

        private Builder() {
        }

        public Builder setAd(boolean isTemplate, NativeAd ad) {
            this.isTemplate = isTemplate;
            this.nativeAd = ad;
            return this;
        }

        public NativeAdResultAdmobUnified build() {
            return new NativeAdResultAdmobUnified(this);
        }
    }

    private NativeAdResultAdmobUnified(Builder builder) {
        this.nativeAd = builder.nativeAd;
        this.isTemplate = builder.isTemplate;
    }
}
