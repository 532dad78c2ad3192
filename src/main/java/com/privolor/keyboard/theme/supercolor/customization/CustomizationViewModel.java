/*
 * Serves a customization screen with a native ad feed and an interstitial-closed signal, both
 * exposed as LiveData. The constructor creates the native loader through ensureNativeLoader, which
 * also fires its single request, and attaches it to the nativeAdResults mediator through
 * nativeAdObserver. The interstitial comes from the shared MainAdsLoader, and its status stream is
 * turned into a boolean mediator. getNativeAdObservable offers the same native results as an Rx
 * stream once the loader exists.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdAnalyticsParams;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdmobInterstitialLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.SplitNativeFullscreenStartAndFill;

import io.reactivex.Observable;

import java.util.ArrayList;

public class CustomizationViewModel extends AndroidViewModel {

    private AdmobNativeLoader nativeLoader;
    private MediatorLiveData nativeAdResults;
    private AdmobInterstitialLoader interstitialLoader;
    private MediatorLiveData interstitialStatus;

    /**
     * Shared observer, so a loader attached later feeds the same mediator in the same way.
     */
    private final Observer nativeAdObserver = new Observer<NativeAdResult>() {
        @Override
        public void onChanged(NativeAdResult nativeAdResult) {
            // Only non-null, non-error results are forwarded, so observers of nativeAdResults
            // never receive a failed result.
            if (nativeAdResult != null && !nativeAdResult.isError()) {
                nativeAdResults.setValue(nativeAdResult);
            } else if (nativeLoader == null) {
                // On a null or error result, a new loader is attached only when none exists.
                // ensureNativeLoader creates it and sends its request.
                nativeAdResults.addSource(ensureNativeLoader(), nativeAdObserver);
            }
        }
    };

    public CustomizationViewModel(@NonNull Application application) {
        super(application);

        Application app = getApplication();
        getStringRes(R.string.new_ads_fb_native_customization);

        // The loader must exist before the mediator is built, because it is itself the LiveData
        // source passed to addSource.
        AdmobNativeLoader customizationNativeLoader = ensureNativeLoader();
        nativeAdResults = new MediatorLiveData();
        nativeAdResults.addSource(customizationNativeLoader, nativeAdObserver);

        MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(app);
        // The interstitial instance is owned by the MainAdsLoader singleton, so other screens that
        // use it share its state.
        interstitialLoader = mainAdsLoader.getNonStartupInterstitial();
        interstitialStatus = new MediatorLiveData();
        interstitialStatus.addSource(interstitialLoader.getStatus(), new Observer<AdStatus>() {
            @Override
            public void onChanged(AdStatus adStatus) {
                Log.d("CustomizationViewModel", "customizationInterstitial status changed " + adStatus);
                // Only CLOSED is relayed, always as false. Any other status is logged and dropped,
                // so this mediator never emits true.
                if (AdStatus.CLOSED.equals(adStatus)) {
                    interstitialStatus.setValue(false);
                }
            }
        });
    }

    /**
     * Creates the single native loader lazily and sends its request once. Later calls return the
     * same instance without requesting again. The AdChoices icon goes top right when split native
     * start-and-fill is enabled, otherwise top left.
     */
    private AdmobNativeLoader ensureNativeLoader() {
        if (nativeLoader == null) {
            boolean startAndFillEnabled = SplitNativeFullscreenStartAndFill.getInstance().enabled;
            nativeLoader = new AdmobNativeLoader(
                getApplication(),
                getStringRes(R.string.admob_native_apply_keyboard),
                "admob_native_apply_keyboard",
                startAndFillEnabled ? NativeAdOptions.ADCHOICES_TOP_RIGHT : NativeAdOptions.ADCHOICES_TOP_LEFT,
                AdAnalyticsParams.builder().setScreen("detail_kb").build(),
                new ArrayList<>()
            );
            nativeLoader.requestAd();
        }
        return nativeLoader;
    }

    private String getStringRes(int resId) {
        return getApplication().getString(resId);
    }

    LiveData getNativeAdResults() {
        return nativeAdResults;
    }

    Observable getNativeAdObservable() {
        // Before a loader exists, subscribers get an empty Observable that completes at once
        // without emitting.
        if (nativeLoader == null) {
            return Observable.empty();
        }
        return nativeLoader.observeResults();
    }

    LiveData getInterstitialStatus() {
        return interstitialStatus;
    }
}
