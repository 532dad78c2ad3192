// Stand-in for Google Mobile Ads' ResponseInfo (the SDK is not served by any registry): one id per
// answered load.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    /**
     * A random id per instance; the real id comes from the ad server's response.
     */
    private final String responseId = UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }
}
