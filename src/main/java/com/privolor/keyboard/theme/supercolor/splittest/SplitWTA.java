/*
 * Creates one instance lazily under the class lock. Its field initializer reads split_wta once, so
 * enabled keeps that value for the life of the process.
 */
package com.privolor.keyboard.theme.supercolor.splittest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test whose flag "split_wta" comes from remote config, read once per process.
 */
public class SplitWTA {
    private static SplitWTA instance;

    public final boolean enabled = FirebaseRemoteConfig.getInstance().getBoolean("split_wta");

    public static synchronized SplitWTA getInstance() {
        if (instance == null) {
            instance = new SplitWTA();
        }
        return instance;
    }
}
