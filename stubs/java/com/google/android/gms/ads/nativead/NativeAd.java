// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served by any registry). What a native ad
// view would report is reported through performClick and recordImpression: a click opens the ad
// and the user comes back at once (closed on the main looper); an impression is paid
// PAID_MICROS_PER_IMPRESSION.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    static final long PAID_MICROS_PER_IMPRESSION = 1500;

    private final AdListener adListener;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidEventListener;

    /**
     * The real NativeAd is abstract and made by the SDK; here the loader builds it with its own
     * listener, so clicks and impressions call that listener.
     */
    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    public void performClick(Bundle clickData) {
        adListener.onAdClicked();
        adListener.onAdOpened();
        new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
    }

    public boolean recordImpression(Bundle impressionData) {
        adListener.onAdImpression();
        if (paidEventListener != null) {
            paidEventListener.onPaidEvent(new AdValue(PAID_MICROS_PER_IMPRESSION));
        }
        return true;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
