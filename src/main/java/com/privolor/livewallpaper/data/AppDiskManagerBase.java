/*
 * Gives the on-disk folder for downloaded content, always under the app's private files directory.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded content is kept on disk.
 */
public class AppDiskManagerBase {

    /**
     * The "apps/" folder of the app's files, or a sub folder of it such as "callerThemes/"; created
     * when missing.
     */
    public static File getAppsDir(Context context, String subDir) {
        File dir = new File(new File(context.getFilesDir(), "apps"), subDir);
        // The result of mkdirs is ignored because it returns false when the folder already exists,
        // which is the usual case.
        dir.mkdirs();
        return dir;
    }
}
