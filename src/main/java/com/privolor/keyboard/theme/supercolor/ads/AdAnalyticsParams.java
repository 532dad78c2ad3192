/*
 * Immutable set of three optional strings, built through Builder. Each setter returns the builder
 * for chaining, and build copies the builder's current values, so later setter calls do not change
 * params that were already built.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Where an ad is shown, for its analytics events; unset values are null.
 */
public class AdAnalyticsParams {
    /**
     * Built when the class loads; one shared instance whose placement, trigger and screen are all
     * null.
     */
    public static final AdAnalyticsParams DEFAULT = builder().build();

    public final String placement;
    public final String trigger;
    public final String screen;

    /**
     * Private, so the builder is the only way to create an instance.
     */
    private AdAnalyticsParams(Builder builder) {
        placement = builder.placement;
        trigger = builder.trigger;
        screen = builder.screen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String placement;
        private String trigger;
        private String screen;

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setTrigger(String trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setScreen(String screen) {
            this.screen = screen;
            return this;
        }

        public AdAnalyticsParams build() {
            return new AdAnalyticsParams(this);
        }
    }
}
