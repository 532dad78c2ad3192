/*
 * Downloads a package over HTTP on a new thread, writes it to a zip file in the target folder,
 * unpacks it there and deletes the zip, reporting each step as a local broadcast. doStartDownload
 * packs the request into an Intent. onStartCommand drops duplicate short names and starts the
 * worker. download streams the file, unzips it, then clears the short name and stops the service
 * for its start id. The downloading set is shared between the main thread and the worker threads,
 * so it is only touched while holding its own lock. DownloadStateHandler is the receiving side and
 * filters the broadcasts by short name.
 */
package com.privolor.livewallpaper.inappcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a content package (a zip) and unpacks it into a folder, on a thread of its own. Every
 * step is broadcast inside the app as a state Bundle: "package_status" (download_started,
 * download_progress with "package_progress", download_success, zip_success or download_error),
 * "package_shortname" and "package_duplicate".
 */
public class DownloadPackageService extends Service {
    /**
     * The sender and DownloadStateHandler's IntentFilter must both use this action, or no state
     * reaches any listener.
     */
    private static final String ACTION_STATE = "com.privolor.livewallpaper.PACKAGE_STATE";
    private static final String EXTRA_SHORT_NAME = "package_shortname";

    /** Short names being downloaded; a second request for one of them starts nothing. */
    private final Set<String> downloading = new HashSet<>();

    /**
     * fileName is the name the zip is saved under in dir; null saves it as shortName.zip.
     */
    public static void doStartDownload(Context context, String shortName, String url, String dir, String fileName) {
        context.startService(new Intent(context, DownloadPackageService.class)
                .putExtra(EXTRA_SHORT_NAME, shortName)
                .putExtra("url", url)
                .putExtra("dir", dir)
                .putExtra("file_name", fileName != null ? fileName : shortName + ".zip"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String shortName = intent.getStringExtra(EXTRA_SHORT_NAME);
        boolean duplicate;
        synchronized (downloading) {
            // add returns false when the name is already present, so a second request that arrives
            // while the first is still running is marked as a duplicate.
            duplicate = !downloading.add(shortName);
        }
        // A started state is sent even for a duplicate, with package_duplicate true, so a new
        // listener learns that a download for this name is already running.
        sendState(shortName, "download_started", duplicate, 0);
        if (!duplicate) {
            // onStartCommand runs on the main thread, so the network and disk work is moved to a
            // worker thread.
            new Thread(() -> download(shortName, intent.getStringExtra("url"),
                    new File(intent.getStringExtra("dir")), intent.getStringExtra("file_name"), startId)).start();
        }
        // With START_NOT_STICKY, a process that is killed is not restarted to finish the download;
        // it has to be requested again.
        return START_NOT_STICKY;
    }

    private void download(String shortName, String url, File dir, String fileName, int startId) {
        File zip = new File(dir, fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 goes to the catch block and sends download_error instead
            // of saving an error page as the zip.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length; progress then stays at 0 until
            // download_success reports 100.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The product is computed in long so large files don't overflow int; for
                    // example, 40000 of 160000 bytes gives 4000000 / 160000 = 25.
                    int progress = length > 0 ? (int) (done * 100 / length) : 0;
                    // A state is broadcast only when the whole percent changes, so there are at
                    // most about 101 progress broadcasts instead of one per 8 KB buffer.
                    if (progress != lastProgress) {
                        sendState(shortName, "download_progress", false, progress);
                        lastProgress = progress;
                    }
                }
            }
            sendState(shortName, "download_success", false, 100);
            // Unpacking starts after the try-with-resources has closed the file, so the zip is
            // complete on disk.
            unzip(zip, dir);
            // The zip is removed only after a full unpack; if unzip fails, the zip stays and
            // download_error follows download_success.
            zip.delete();
            sendState(shortName, "zip_success", false, 100);
        } catch (IOException e) {
            Log.e("DownloadPackageService", "download of " + shortName + " failed", e);
            sendState(shortName, "download_error", false, 0);
        }
        // This runs after both success and failure, so the same short name can be downloaded again
        // later.
        synchronized (downloading) {
            downloading.remove(shortName);
        }
        // stopSelf with a start id stops the service only if that id is the most recent start, so
        // a later start keeps the service alive.
        stopSelf(startId);
    }

    /**
     * Entry names are resolved against dir, so the folders inside the zip are recreated under it
     * and existing files with the same path are overwritten.
     */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may come without a separate
                // entry for its folder.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // transferTo copies just this entry's bytes.
                    in.transferTo(out);
                }
            }
        }
    }

    /**
     * Each broadcast is a full snapshot: short name, status, duplicate flag and progress always
     * travel together.
     */
    private void sendState(String shortName, String status, boolean duplicate, int progress) {
        Intent intent = new Intent(ACTION_STATE)
                .putExtra(EXTRA_SHORT_NAME, shortName)
                .putExtra("package_status", status)
                .putExtra("package_duplicate", duplicate)
                .putExtra("package_progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Receives the extras Bundle of one state broadcast, with the keys listed in the class
     * comment.
     */
    public interface StateListener {
        void onState(Bundle state);
    }

    /**
     * Hands the states of one short name's download to its listener, on the main thread, until
     * unregister.
     */
    public static class DownloadStateHandler extends BroadcastReceiver {
        private final String shortName;
        private final StateListener listener;

        public DownloadStateHandler(Context context, String shortName, StateListener listener) {
            this.shortName = shortName;
            this.listener = listener;
            // The handler registers itself on construction; the caller must call unregister, or
            // LocalBroadcastManager keeps both the handler and its listener.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_STATE));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null shortName never matches, and states for other names are ignored.
            if (shortName != null && shortName.equals(intent.getStringExtra(EXTRA_SHORT_NAME))) {
                listener.onState(intent.getExtras());
            }
        }

        public void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
