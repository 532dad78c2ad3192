/*
 * Robolectric tests of the ad layer. They cover AdmobNativeLoader's publishing, revenue, analytics
 * and click tracking; a failed load followed by a placement replacement; MainAdsLoader before and
 * after init, including the interstitial lifecycle; and OnboardingConfigHelper reading
 * remote-config switches. Ad results arrive through the main looper, so every load or show is
 * followed by idle. Effects are checked through the loaders' streams, the ThemeSettings counters
 * and log lines captured by ShadowLog.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // idle runs only the tasks already due, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        // Passes if any message logged under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void nativeLoaderPublishesTheAdAndReportsItsEvents() {
        // unit-b sits in the group at index 1 of the last list, which matches the group=1 logged
        // later; with no groups, the second test logs -1.
        AdmobNativeLoader loader = new AdmobNativeLoader(app, "unit-b", "test_native", 1,
                AdAnalyticsParams.builder().setPlacement("home").build(), List.of(List.of("unit-a"), List.of("unit-c", "unit-b")));
        List<NativeAdResult> results = new ArrayList<>();
        loader.observeResults().subscribe(results::add);
        TestObserver<AdEvent> clicks = loader.observeClicks().test();
        TestObserver<AdStatus> statuses = loader.observeStatus().test();
        loader.requestAd();
        // isLoading is already true, but the result is delivered only when the looper runs.
        assertTrue(loader.isLoading());
        idle();
        NativeAdResultAdmobUnified result = (NativeAdResultAdmobUnified) loader.getValue();
        // The subscriber received the same result object that getValue returns, and only once.
        assertEquals(List.of(result), results);
        assertTrue(loader.hasLoadedAd());
        assertEquals(1, ThemeSettings.getNativeAdLoads(app));

        // The impression fills in revenueMicros and logs through AdRevenueManager and
        // AdAnalyticsHelper, using the placement from the analytics params.
        result.nativeAd.recordImpression(null);
        assertEquals(1500, result.revenueMicros);
        assertTrue(logged("AdRevenueManager", "group=1"));
        assertTrue(logged("AdAnalyticsHelper", "ad_impression_custom Bundle[{placement=home}]"));

        result.nativeAd.performClick(null);
        clicks.assertValues(AdEvent.OPEN);
        statuses.assertValues(AdStatus.IMPRESSION, AdStatus.CLICK);
        assertEquals(1, ThemeSettings.getAdClicks(app));
        assertTrue(logged("AdAnalyticsHelper", "ad_click"));
        // ad_time_away is logged only once the looper runs after the click.
        assertFalse(logged("AdAnalyticsHelper", "ad_time_away"));
        idle();
        assertTrue(logged("AdAnalyticsHelper", "ad_time_away"));
    }

    @Test
    public void aFailedLoadPublishesTheErrorThenReplacePlacementLoadsTheNewOne() {
        // An empty unit id, with no params or groups, is expected to make the load fail.
        AdmobNativeLoader loader = new AdmobNativeLoader(app, "", "test_native", 1, null, null);
        loader.requestAd();
        idle();
        // A failure publishes the shared error singleton rather than a new object.
        assertSame(NativeAdResultError.INSTANCE, loader.getValue());
        assertFalse(loader.hasLoadedAd());

        loader.replacePlacement("unit-d");
        loader.requestAd();
        idle();
        assertTrue(loader.hasLoadedAd());
        ((NativeAdResultAdmobUnified) loader.getValue()).nativeAd.recordImpression(null);
        // unit-d is in no group, so -1 is logged.
        assertTrue(logged("AdRevenueManager", "group=-1"));
    }

    @Test
    public void mainAdsLoaderBuildsItsLoadersOnInitAndShowsTheInterstitials() {
        // Clearing the singleton lets this test see MainAdsLoader before init, whatever earlier
        // tests left behind.
        ReflectionHelpers.setStaticField(MainAdsLoader.class, "instance", null);
        MainAdsLoader ads = MainAdsLoader.getInstance(app);
        // Showing before init does nothing, and every accessor still returns its EMPTY
        // placeholder.
        ads.showStartupInterstitial();
        assertSame(AdmobInterstitialLoader.EMPTY, ads.getStartupInterstitial());
        assertSame(AdmobInterstitialLoader.EMPTY, ads.getNonStartupInterstitial());
        assertSame(NativeFullscreenAd.EMPTY, ads.getFullscreenAd());

        ads.init();
        idle();
        assertTrue(ads.getNativeLoader().hasLoadedAd());
        // init loads two interstitials, the startup one and the non-startup one.
        assertEquals(2, ThemeSettings.getInterstitialAdLoads(app));
        AdmobInterstitialLoader startup = ads.getStartupInterstitial();
        assertNotSame(AdmobInterstitialLoader.EMPTY, startup);
        List<AdStatus> statuses = new ArrayList<>();
        startup.getStatus().observeForever(statuses::add);
        ads.showStartupInterstitial();
        idle();
        // Showing the startup interstitial produces IMPRESSION and then CLOSED.
        assertEquals(List.of(AdStatus.IMPRESSION, AdStatus.CLOSED), statuses);
        ads.showNonStartupInterstitial();
        idle();
        assertEquals(AdStatus.CLOSED, ads.getNonStartupInterstitial().getStatus().getValue());
        assertEquals("only the non-startup one loads again", 3, ThemeSettings.getInterstitialAdLoads(app));

        // The defaults are set before getBufferedLoader is called; the log shows that the loaded
        // ad came from unit-e, in the second group.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("native_placement_groups", "[[\"\"], [\"unit-e\"]]"));
        AdmobNativeBufferedLoader buffered = ads.getBufferedLoader();
        idle();
        assertTrue(buffered.getValue() instanceof NativeAdResultAdmobUnified);
        assertTrue(logged("AdmobNativeLoader", "onAdLoaded placementId = unit-e"));
    }

    @Test
    public void onboardingSwitchesFollowRemoteConfigAndTheShownFlags() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("onb_enable_languages_screen", true,
                "onb_enable_slides_screen", true, "onb_break_wait_for_ads_type", "interst_or_waterfall_or_nofill",
                "onb_wait_for_ads_millis", 2500L));
        // With slides_screen_shown true, the slides screen is off even though remote config
        // enables it.
        app.getSharedPreferences("session_stats", 0).edit().putBoolean("slides_screen_shown", true).commit();
        assertTrue(OnboardingConfigHelper.isLanguagesScreenEnabled(app));
        assertFalse(OnboardingConfigHelper.isSlidesScreenEnabled(app));
        assertEquals(OnboardingConfigHelper.WaitForAdsBreakType.INTERST_OR_WATERFALL_OR_NOFILL, OnboardingConfigHelper.getWaitForAdsBreakType());
        assertEquals(4000, OnboardingConfigHelper.getWaitForAdsMillis());

        // setDefaultsAsync replaces the whole defaults map, so the languages switch is no longer
        // set and reads false; "fastest" gives DEFAULT, and 6000 comes back unchanged.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("onb_break_wait_for_ads_type", "fastest", "onb_wait_for_ads_millis", 6000L));
        assertFalse(OnboardingConfigHelper.isLanguagesScreenEnabled(app));
        assertEquals(OnboardingConfigHelper.WaitForAdsBreakType.DEFAULT, OnboardingConfigHelper.getWaitForAdsBreakType());
        assertEquals(6000, OnboardingConfigHelper.getWaitForAdsMillis());
    }
}
