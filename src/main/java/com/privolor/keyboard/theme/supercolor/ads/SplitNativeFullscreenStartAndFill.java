/*
 * Creates one instance lazily under the class lock. That instance reads the remote config flag
 * once, in its field initializer, so later config fetches do not change enabled until the process
 * restarts.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test whose flag "split_native_fullscreen_start_and_fill" comes from remote config, read
 * once per process.
 */
public class SplitNativeFullscreenStartAndFill {
    private static SplitNativeFullscreenStartAndFill instance;

    public final boolean enabled = FirebaseRemoteConfig.getInstance().getBoolean("split_native_fullscreen_start_and_fill");

    public static synchronized SplitNativeFullscreenStartAndFill getInstance() {
        if (instance == null) {
            instance = new SplitNativeFullscreenStartAndFill();
        }
        return instance;
    }
}
