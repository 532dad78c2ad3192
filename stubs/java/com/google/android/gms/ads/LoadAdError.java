// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not served by any registry): the error
// code of a failed load, 1 for an invalid request.
package com.google.android.gms.ads;

public final class LoadAdError {
    /**
     * Only the code is kept; the real error also gives a message, domain, cause and response info.
     */
    private final int code;

    LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
