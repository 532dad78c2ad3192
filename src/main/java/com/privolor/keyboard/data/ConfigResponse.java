/*
 * Reads the bundled config.json asset with Gson into an instance whose two private fields map to
 * snake_case JSON keys. load returns null when the asset cannot be opened or read, so callers must
 * check for null before calling the accessors.
 */
package com.privolor.keyboard.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The app's config, read from the config.json asset that ships with the app.
 */
public class ConfigResponse {

    @SerializedName("paired_keyboard")
    private String pairedKeyboard;

    @SerializedName("preview_video")
    private String previewVideo;

    /**
     * Null when the app ships no config.
     */
    public static ConfigResponse load(Context context) {
        // try-with-resources closes the reader, and the asset stream under it, whether parsing
        // returns or throws.
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ConfigResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean hasPairedKeyboard() {
        // A missing key leaves the field null, and null and "" both count as no paired keyboard.
        return StringUtils.isNotEmpty(pairedKeyboard);
    }

    public String getPreviewVideo() {
        return previewVideo;
    }
}
