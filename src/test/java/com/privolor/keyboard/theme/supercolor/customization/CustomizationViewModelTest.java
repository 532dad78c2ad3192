/*
 * Checks that CustomizationViewModel, taken from a running Main, passes on the native ad that was
 * loaded, and reports the non-startup interstitial as false once it closes, without passing on the
 * impression that came before the close.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.TestServer;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizationViewModelTest {

    @Test
    public void passesOnTheLoadedAdAndReportsAClosedInterstitialAsFalse() {
        // Touching SERVER starts it and sets the base URL properties before Main reads them.
        TestServer.SERVER.url("/");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        CustomizationViewModel viewModel = new ViewModelProvider(main).get(CustomizationViewModel.class);
        List<Object> results = new ArrayList<>();
        List<Object> interstitial = new ArrayList<>();
        viewModel.getNativeAdResults().observe(main, results::add);
        viewModel.getInterstitialStatus().observe(main, interstitial::add);
        // A single idle is enough to deliver the loaded ad to the observer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof NativeAdResultAdmobUnified);

        // The interstitial is shown through the MainAdsLoader instance for the same app, which the
        // view model's status follows.
        MainAdsLoader.getInstance(main).showNonStartupInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the impression before the close is not passed on", List.of(false), interstitial);
    }
}
