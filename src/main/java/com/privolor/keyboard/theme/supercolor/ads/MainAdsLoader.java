/*
 * Process-wide holder that lazily creates and caches the app's AdMob loaders, using an application
 * context held by a weak reference. init builds both interstitial loaders and the home native
 * loader. The getters return the cached loader, or a shared EMPTY null object when none exists or
 * the context is gone. The native and buffered native loaders start their first request as soon as
 * they are created.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.splittest.SplitWTA;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainAdsLoader {
    /**
     * Holds the application context, so no activity is kept alive through this singleton.
     */
    private WeakReference<Context> contextRef;
    private static MainAdsLoader instance;

    private AdmobNativeLoader nativeLoader;
    private AdmobNativeBufferedLoader bufferedLoader;

    private AdmobInterstitialLoader startupInterstitialLoader;
    private AdmobInterstitialLoader nonStartupInterstitialLoader;

    private NativeFullscreenAd fullscreenAd;

    private MainAdsLoader(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Not synchronized. The first caller's context is kept and contexts passed later are ignored.
     */
    public static MainAdsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MainAdsLoader(context);
        }
        return instance;
    }

    private String getString(int id) {
        // Callers check that the context is still present before calling this.
        return contextRef.get().getString(id);
    }

    private AdmobNativeBufferedLoader createBufferedLoader(Context context, List<List<String>> placementGroups) {
        return AdmobNativeBufferedLoader.builder(context)
                .setPlacementGroups(placementGroups)
                .setAnalyticsName("admob_native_main")
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .setAnalyticsParams(AdAnalyticsParams.builder().setPlacement("generic").build())
                .build();
    }

    public AdmobNativeLoader getNativeLoader() {
        if (nativeLoader == null) {
            Context context = contextRef.get();
            if (context == null) {
                // EMPTY is returned without being cached, so a later call can still create the
                // real loader once a context is available.
                return AdmobNativeLoader.EMPTY;
            }
            nativeLoader = new AdmobNativeLoader(
                    context,
                    getString(R.string.admob_native_main),
                    "admob_backup_home",
                    NativeAdOptions.ADCHOICES_TOP_RIGHT,
                    AdAnalyticsParams.builder().setPlacement("home").build(),
                    new ArrayList<>()
            );
            nativeLoader.requestAd();
        }
        return nativeLoader;
    }

    /**
     * Callers get NativeFullscreenAd.EMPTY instead of null while no fullscreen ad is set.
     */
    public NativeFullscreenAd getFullscreenAd() {
        NativeFullscreenAd result = fullscreenAd;
        if (result == null) {
            result = NativeFullscreenAd.EMPTY;
        }
        return result;
    }

    public AdmobNativeBufferedLoader getBufferedLoader() {
        if (bufferedLoader == null) {
            Context context = contextRef.get();
            if (context == null) {
                return AdmobNativeBufferedLoader.EMPTY;
            }
            // Placement groups come from AdConfigHelper here; the home native loader uses none.
            List<List<String>> placementGroups = AdConfigHelper.getPlacementGroups();
            bufferedLoader = createBufferedLoader(context, placementGroups);
            bufferedLoader.requestAd();
        }
        return bufferedLoader;
    }

    /**
     * Returns EMPTY before init has run, or after init skipped for lack of a context.
     */
    public AdmobInterstitialLoader getNonStartupInterstitial() {
        AdmobInterstitialLoader result = nonStartupInterstitialLoader;
        if (result == null) {
            result = AdmobInterstitialLoader.EMPTY;
        }
        return result;
    }

    public AdmobInterstitialLoader getStartupInterstitial() {
        AdmobInterstitialLoader result = startupInterstitialLoader;
        if (result == null) {
            result = AdmobInterstitialLoader.EMPTY;
        }
        return result;
    }

    /**
     * Calling it again replaces both interstitial loaders with new ones, while the native loader
     * is kept because getNativeLoader creates it only once.
     */
    public void init() {
        if (contextRef == null || contextRef.get() == null) {
            FirebaseHelper.log("MainAdsLoader", "init - Context is null. Skipping.");
            return;
        }
        Context context = contextRef.get();

        // Called only to create the instances; the results are discarded.
        SplitNativeFullscreenStartAndFill.getInstance();
        SplitWTA.getInstance();

        startupInterstitialLoader = new AdmobInterstitialLoader(
                context,
                getString(R.string.admob_interstitial_premium_app),
                "admob_interstitial_startup",
                false,
                AdAnalyticsParams.builder().setTrigger("on_start").build());
        nonStartupInterstitialLoader = new AdmobInterstitialLoader(
                context,
                getString(R.string.admob_interstitial_apply_keyboard),
                "admob_interstitial_nonstartup",
                true,
                AdAnalyticsParams.builder().setTrigger("non_startup").build());

        // Ensures the home native ad starts loading during init.
        getNativeLoader();
    }

    public void showStartupInterstitial() {
        // Before init this does nothing.
        if (startupInterstitialLoader != null) {
            startupInterstitialLoader.show();
        }
    }

    public void showNonStartupInterstitial() {
        if (nonStartupInterstitialLoader != null) {
            nonStartupInterstitialLoader.show();
        }
    }
}
