// Stand-in for Google Mobile Ads' AdValue (the SDK is not served by any registry): the revenue of
// one paid event.
package com.google.android.gms.ads;

public final class AdValue {
    /**
     * Only micros are kept; the real AdValue also carries a currency code and precision type.
     */
    private final long valueMicros;

    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
