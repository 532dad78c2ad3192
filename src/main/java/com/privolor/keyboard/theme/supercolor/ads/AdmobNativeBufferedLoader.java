/*
 * Joins the builder's placement groups into one ordered list and drives a single AdmobNativeLoader
 * through it. The loader starts on the first placement, and every result goes to onResult. On an
 * error, onResult switches the loader to the next placement and requests again; otherwise it
 * publishes the result as this LiveData's value. Building only creates the loader, so requestAd
 * must be called to start a load. Without a context or placements there is no loader, and
 * requestAd does nothing.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a native ad through one AdmobNativeLoader over the placements of its groups, in order: a
 * failed placement is replaced by the next one and requested again. Holds the latest ad, or the
 * error once every placement has failed. EMPTY has no placements and never loads.
 */
public class AdmobNativeBufferedLoader extends MutableLiveData<NativeAdResult> {
    /**
     * Built with a null context and no groups, so no loader is ever created.
     */
    public static final AdmobNativeBufferedLoader EMPTY = builder(null).build();

    private final List<String> placements = new ArrayList<>();
    private AdmobNativeLoader loader;
    /**
     * Index in placements of the unit the loader now uses. It only grows and is never reset, so
     * once the list is used up, later errors are published directly.
     */
    private int placementIndex;

    private AdmobNativeBufferedLoader(Builder builder) {
        // Groups are joined in order: [[a, b], [c]] gives a, b, c, and c is tried only after a and
        // b have failed.
        for (List<String> group : builder.placementGroups) {
            placements.addAll(group);
        }
        if (builder.context != null && !placements.isEmpty()) {
            loader = new AdmobNativeLoader(builder.context, placements.get(0), builder.analyticsName,
                    builder.adChoicesPlacement, builder.analyticsParams, builder.placementGroups);
            loader.observeResults().subscribe(this::onResult);
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public void requestAd() {
        if (loader != null) {
            loader.requestAd();
        }
    }

    private void onResult(NativeAdResult result) {
        // With three placements, an error at index 0 or 1 moves on and retries. An error at index
        // 2 is published, because 2 + 1 is not less than 3. A success is published at any index,
        // and the index is not reset.
        if (result.isError() && placementIndex + 1 < placements.size()) {
            placementIndex++;
            // The unit is switched before the retry request, so the retry goes to the new
            // placement.
            loader.replacePlacement(placements.get(placementIndex));
            loader.requestAd();
        } else {
            // setValue, not postValue: results must arrive on the main thread, or LiveData throws.
            setValue(result);
        }
    }

    public static final class Builder {
        private final Context context;
        /**
         * Starts empty, so a builder whose groups are never set gives no placements and no loader.
         */
        private List<List<String>> placementGroups = new ArrayList<>();
        private String analyticsName;
        /**
         * Passed to the loader as it is; 0 when never set.
         */
        private int adChoicesPlacement;
        private AdAnalyticsParams analyticsParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPlacementGroups(List<List<String>> placementGroups) {
            this.placementGroups = placementGroups;
            return this;
        }

        public Builder setAnalyticsName(String analyticsName) {
            this.analyticsName = analyticsName;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setAnalyticsParams(AdAnalyticsParams analyticsParams) {
            this.analyticsParams = analyticsParams;
            return this;
        }

        public AdmobNativeBufferedLoader build() {
            return new AdmobNativeBufferedLoader(this);
        }
    }
}
