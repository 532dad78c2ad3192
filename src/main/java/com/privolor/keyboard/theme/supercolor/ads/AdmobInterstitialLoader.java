/*
 * Creates an InterstitialAd for one placement, attaches a listener and requests the first ad in
 * the constructor, so loading starts as soon as the object exists. The listener counts loads and
 * impressions in ThemeSettings, reports the impression to analytics and publishes IMPRESSION and
 * CLOSED through the status LiveData. show acts only on a loaded ad. With reloadAfterClose, each
 * close requests the next ad on the same InterstitialAd.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

/**
 * Loads one interstitial ad at construction and shows it on show(); its impression and close
 * reach getStatus(). With reloadAfterClose a closed ad is replaced by a new load. EMPTY loads
 * nothing and shows nothing.
 */
public class AdmobInterstitialLoader {
    /**
     * The private constructor leaves interstitialAd null, so show does nothing and status never
     * gets a value.
     */
    public static final AdmobInterstitialLoader EMPTY = new AdmobInterstitialLoader();

    /**
     * No initial value, so observers hear nothing until the first impression.
     */
    private final MutableLiveData<AdStatus> status = new MutableLiveData<>();
    private InterstitialAd interstitialAd;

    public AdmobInterstitialLoader(Context context, String placementId, String analyticsName, boolean reloadAfterClose, AdAnalyticsParams analyticsParams) {
        AdAnalyticsHelper analyticsHelper = new AdAnalyticsHelper(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(placementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("AdmobInterstitialLoader", "onAdLoaded " + analyticsName);
                // Also records interstitial as the type of the last loaded ad.
                ThemeSettings.incrementInterstitialAdLoads(context);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AdmobInterstitialLoader", "onAdFailedToLoad " + analyticsName + " errorCode " + loadAdError.getCode());
            }

            @Override
            public void onAdImpression() {
                // analyticsParams must not be null here. Its trigger is sent as the impression's
                // placement; with DEFAULT that is null.
                analyticsHelper.logAdImpression(analyticsParams.trigger);
                // The counters are raised before IMPRESSION is published, so an observer that
                // reads ThemeSettings already sees this impression counted.
                ThemeSettings.incrementAdImpressions(context);
                status.setValue(AdStatus.IMPRESSION);
            }

            @Override
            public void onAdClosed() {
                // CLOSED is published before the reload starts, so observers handle the close
                // first.
                status.setValue(AdStatus.CLOSED);
                if (reloadAfterClose) {
                    // The listener stays attached, so the next ad's load and impression are
                    // counted and reported in the same way.
                    interstitialAd.loadAd(new AdManagerAdRequest.Builder().build());
                }
            }
        });
        interstitialAd.loadAd(new AdManagerAdRequest.Builder().build());
    }

    private AdmobInterstitialLoader() {
    }

    public LiveData<AdStatus> getStatus() {
        return status;
    }

    /**
     * Shows the ad if one is loaded; otherwise does nothing.
     */
    public void show() {
        // The null check covers EMPTY. isLoaded is false while a load is pending or after a load
        // failed, so a call at that time is dropped, not queued.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
