/*
 * Wraps one AdMob AdLoader and passes each native-ad outcome both to LiveData observers and to an
 * Rx stream. createAdLoader builds the loader for a placement and requestAd starts a load. The SDK
 * callbacks then reach onAdLoaded or onAdFailedToLoad, and both of those end in publishResult.
 * Clicks, impressions and ad closes bump ThemeSettings counters, log analytics, and push events
 * onto clickSubject and statusSubject. clickTimeMillis is shared by the click and close callbacks
 * so the time spent away from the app can be measured.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsWorker;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the latest native ad result twice, through setValue() and in resultSubject. Each
 * createAdLoader call swaps in a new adLoader for the given placement.
 */
public class AdmobNativeLoader extends MutableLiveData<NativeAdResult> {
    private Context context;
    /**
     * A BehaviorSubject replays the latest result to each new subscriber, and toSerialized lets
     * onNext be called from more than one thread.
     */
    private Subject<NativeAdResult> resultSubject;
    /**
     * A PublishSubject, so subscribers only see clicks that happen after they subscribe.
     */
    private Subject<AdEvent> clickSubject;
    /**
     * Replays the last CLICK or IMPRESSION status to late subscribers.
     */
    private Subject<AdStatus> statusSubject;
    private String placementId;
    /**
     * Stays DEFAULT when the constructor receives null params.
     */
    private AdAnalyticsParams analyticsParams = AdAnalyticsParams.DEFAULT;
    /**
     * Cleared by requestAd and set by onAdLoaded; hasLoadedAd reads it together with getValue().
     */
    private boolean adLoaded;
    private int adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    private AdAnalyticsHelper analyticsHelper;
    private String analyticsName;
    private AdLoader adLoader;
    /**
     * Zero means no click is pending. onAdClicked sets it and onAdClosed resets it, so only one
     * close is timed per click.
     */
    private long clickTimeMillis;
    /**
     * Each inner list is one group of placement ids. In onAdLoaded, the index of the first list
     * containing the loaded placement becomes the revenue group.
     */
    private List<List<String>> placementGroups;
    /**
     * Null object for callers without a context: it has no loader or click/status subjects, and
     * its result stream is already completed.
     */
    public static final AdmobNativeLoader EMPTY = new AdmobNativeLoader();

    /**
     * Builds the loader but does not load; callers must call requestAd.
     */
    public AdmobNativeLoader(Context context, String placementId, String analyticsName, int positionAdOptions, AdAnalyticsParams analyticsParams, List<List<String>> placementGroups) {
        this.context = context;
        resultSubject = BehaviorSubject.<NativeAdResult>create().toSerialized();
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        clickSubject = PublishSubject.<AdEvent>create().toSerialized();
        this.adChoicesPlacement = positionAdOptions;
        this.analyticsName = analyticsName;
        this.analyticsHelper = new AdAnalyticsHelper(context);
        this.placementGroups = placementGroups;
        if (analyticsParams != null) this.analyticsParams = analyticsParams;
        // Must run after adChoicesPlacement is assigned, because the loader's NativeAdOptions are
        // built from that field.
        createAdLoader(placementId);
    }

    private AdmobNativeLoader() {
        // Default null object
        resultSubject = BehaviorSubject.<NativeAdResult>create().toSerialized();
        // Completing at once means observeResults subscribers on EMPTY receive onComplete with no
        // result.
        resultSubject.onComplete();
    }

    /**
     * Not moved to the main thread: events arrive on whichever thread runs the SDK click callback.
     */
    public Observable<AdEvent> observeClicks() {
        return clickSubject;
    }

    public Observable<NativeAdResult> observeResults() {
        // Only the result stream is switched to the main thread; the click and status streams are
        // not.
        return resultSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AdStatus> observeStatus() {
        return statusSubject;
    }

    /**
     * Holds only once onAdLoaded has run since the last requestAd, and getValue() is non-null and not an
     * error. A failed load never sets adLoaded, so this stays false.
     */
    public boolean hasLoadedAd() {
        if (!adLoaded) return false;
        NativeAdResult result = getValue();
        return result != null && !result.isError();
    }

    /**
     * Reports only the current adLoader, so after replacePlacement it reflects the new loader.
     */
    public boolean isLoading() {
        return adLoader.isLoading();
    }

    /**
     * Resetting adLoaded makes hasLoadedAd false until the next onAdLoaded, even though getValue()
     * still holds the previous result during the load.
     */
    public void requestAd() {
        adLoaded = false;
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        AdManagerAdRequest adManagerRequest = builder.build();
        adLoader.loadAd(adManagerRequest);
    }

    private void reportRevenue(NativeAdResultAdmobUnified nativeAdResultUnified, NativeAd nativeAd, String placementId, int group, AdValue adValue) {
        // Stored on the already-published result object, so anyone holding it sees the paid value;
        // it stays 0 until a paid event arrives.
        nativeAdResultUnified.revenueMicros = adValue.getValueMicros();
        AdRevenueManager.logRevenue(context, adValue, nativeAd.getResponseInfo(), placementId, true, group);
    }

    private void onAdLoaded(String placementId, NativeAd nativeAd) {
        // Logs the current field, while the group lookup below uses the placementId captured when
        // this loader was built.
        Log.d("AdmobNativeLoader", "onAdLoaded placementId = " + this.placementId);
        adLoaded = true;
        ThemeSettings.incrementNativeAdLoads(context);

        // Always built with isTemplate false.
        final NativeAdResultAdmobUnified nativeAdResultUnified = NativeAdResultAdmobUnified.builder().setAd(false, nativeAd).build();

        // Example: with groups [[a, b], [c]] and placement c the group is 1. With no match, or
        // with null or empty groups, it stays -1. The first matching group wins.
        int group = -1;
        if (placementGroups != null && !placementGroups.isEmpty()) {
            for (int i=0; i<placementGroups.size(); i++) {
                List<String> groupPlacements = placementGroups.get(i);
                if (groupPlacements.contains(placementId)) {
                    group = i;
                    break;
                }
            }
        }
        final int adGroup = group;

        // The listener captures this result and group, so later paid events write revenue onto the
        // same object that was published.
        nativeAd.setOnPaidEventListener(adValue -> reportRevenue(nativeAdResultUnified, nativeAd, placementId, adGroup, adValue));

        publishResult(nativeAdResultUnified);
    }

    private void trackTimeAway(Context context) {
        if (context == null)
            return;
        // Without a recorded click there is nothing to time, so the close is ignored.
        if (clickTimeMillis <= 0) return;
        long durationMillis = System.currentTimeMillis() - clickTimeMillis;
        int numAdLoads = ThemeSettings.getNativeAdLoads(context) + ThemeSettings.getInterstitialAdLoads(context);
        // toSeconds truncates: 95,400 ms away logs 95 seconds, alongside the combined native and
        // interstitial load count.
        analyticsHelper.logTimeAway(analyticsName, TimeUnit.MILLISECONDS.toSeconds(durationMillis), numAdLoads);
    }

    /**
     * Builds a fresh loader without requesting; call requestAd to load from the new placement.
     */
    public void replacePlacement(String placementId) {
        Log.d("AdmobNativeLoader", "replacing placementId " + this.placementId + " with placementId " + placementId);
        createAdLoader(placementId);
    }

    private void createAdLoader(String placementId) {
        this.placementId = placementId;

        // The lambda passes the placementId this loader was created with, not the field, which a
        // later replacePlacement may change.
        adLoader = new AdLoader.Builder(context, placementId).forNativeAd(nativeAd -> {
            onAdLoaded(placementId, nativeAd);
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                Log.d("AdmobNativeLoader", "onAdOpened placementId = " + AdmobNativeLoader.this.placementId);
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                Log.d("AdmobNativeLoader", "onAdClosed placementId = " + AdmobNativeLoader.this.placementId);
                // Must run before clickTimeMillis is reset, since trackTimeAway reads it.
                trackTimeAway(context);
                clickTimeMillis = 0;
                super.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                Log.d("AdmobNativeLoader", "onAdClicked placementId = " + AdmobNativeLoader.this.placementId);

                // Click subscribers are notified before the counters and analytics below are
                // updated.
                clickSubject.onNext(AdEvent.OPEN);
                clickTimeMillis = System.currentTimeMillis();

                ThemeSettings.incrementAdClicks(context);
                ThemeSettings.resetAdsWithoutClick(context);
                // Read after incrementAdClicks, so the logged count includes this click.
                int numClicks = ThemeSettings.getAdClicks(context);
                ThemeSettings.incrementAdRequests(context);
                ThemeSettings.updateImpressionCount(context);
                StatisticsWorker.updateRequestOrder(context);
                String loadStrategy = ThemeSettings.getLoadStrategy(context);
                String adType = ThemeSettings.getAdType(context);
                analyticsHelper.logAdClick(numClicks, analyticsParams.placement, loadStrategy, adType);
                statusSubject.onNext(AdStatus.CLICK);

                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String errorString = "onAdFailedToLoad errorCode " + loadAdError.getCode() + " placementId = " + AdmobNativeLoader.this.placementId;
                Log.d("AdmobNativeLoader", errorString);
                // Failures publish the shared error instance and leave adLoaded false, so
                // hasLoadedAd stays false.
                publishResult(NativeAdResultError.INSTANCE);
            }

            @Override
            public void onAdImpression() {
                Log.d("AdmobNativeLoader", "onAdImpression placementId = " + AdmobNativeLoader.this.placementId);
                String adPlacement = analyticsParams.placement;
                analyticsHelper.logAdImpression(adPlacement);
                // statusSubject replays this to later subscribers until the next CLICK or
                // IMPRESSION.
                statusSubject.onNext(AdStatus.IMPRESSION);
                ThemeSettings.incrementAdImpressions(context);
                super.onAdImpression();
            }
        }).withNativeAdOptions(
            new NativeAdOptions.Builder()
                .setAdChoicesPlacement(adChoicesPlacement)
                .build()
        ).build();
    }

    private void publishResult(NativeAdResult result) {
        // Both outputs receive the same object, setValue() first.
        setValue(result);
        resultSubject.onNext(result);
    }

}
