/*
 * Gson fills this config from the JSON keys "waterfalls" and "troas"; both getters return a list
 * and never null.
 */
package com.privolor.keyboard.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WaterfallCountryConfig {

    @SerializedName("waterfalls")
    private List<String> enabledWaterfallTags;

    @SerializedName("troas")
    private List<String> troasTags;

    public List<String> getEnabledWaterfallTags() {
        // A missing or empty list yields a new empty ArrayList; a non-empty one is the stored list
        // itself, so changing it changes this config.
        return enabledWaterfallTags != null && !enabledWaterfallTags.isEmpty() ? enabledWaterfallTags : new ArrayList<>();
    }

    public List<String> getTroasTags() {
        return troasTags != null && !troasTags.isEmpty() ? troasTags : new ArrayList<>();
    }

}
