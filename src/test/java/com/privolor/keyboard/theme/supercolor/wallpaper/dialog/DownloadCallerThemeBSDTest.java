/*
 * Tests the caller-theme download sheet from start to dismissal. TestServer answers the package
 * zip and preview image from files under stubs/data. The sheet starts DownloadPackageService,
 * which Robolectric only records, so the test runs it by hand with the captured intent. It then
 * polls with TestServer.idleUntil until the sheet's texts, progress bar or unpacked files show the
 * outcome, and sees dismissal through DialogDissmisedEvent posts delivered to this instance
 * between @Before and @After.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.TestServer;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.squareup.picasso.PicassoProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadCallerThemeBSDTest {
    /**
     * JUnit makes a new instance per test, so this list only holds events posted during the
     * current test.
     */
    private final List<DialogDissmisedEvent> events = new ArrayList<>();
    private Main main;

    @Subscribe
    public void onDismissed(DialogDissmisedEvent event) {
        events.add(event);
    }

    @Before
    public void startMain() throws Exception {
        // Read relative to the working directory; missing.zip gets no entry here, which the
        // failure test relies on.
        TestServer.ANSWERS.put("/files/packages/neon_call.zip", new MockResponse().setBody(
                new Buffer().write(Files.readAllBytes(Path.of("stubs/data/packages/neon_call.zip")))));
        TestServer.ANSWERS.put("/neon.png", new MockResponse().setBody(
                new Buffer().write(Files.readAllBytes(Path.of("stubs/data/previews/neon.png")))));
        Robolectric.setupContentProvider(PicassoProvider.class);
        main = Robolectric.buildActivity(Main.class).setup().get();
        GlobalEventBus.getInstance().register(this);
    }

    @After
    public void unregister() {
        // Unregistered after each test so the bus does not keep delivering to a finished test
        // instance.
        GlobalEventBus.getInstance().unregister(this);
    }

    private DownloadCallerThemeBSD show(String resource) {
        DownloadCallerThemeBSD sheet = DownloadCallerThemeBSD.newInstance("neon_call", resource, TestServer.SERVER.url("/neon.png").toString());
        sheet.show(main.getSupportFragmentManager(), "download");
        // Runs the show transaction at once, without idling the looper, so nothing else queued on
        // the main thread runs before the test starts the service.
        main.getSupportFragmentManager().executePendingTransactions();
        return sheet;
    }

    /** Runs the download service that the sheet started, as Android would. */
    private void runDownloadService() {
        // Pops the intent the sheet passed to startService; the service must be created and given
        // a start command here for the download to begin.
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadPackageService.class, start).create().startCommand(0, 1);
    }

    private DownloadCallerThemeBSD showAndDownload(String resource, String status) throws Exception {
        DownloadCallerThemeBSD sheet = show(resource);
        runDownloadService();
        TextView downloading = sheet.requireView().findViewById(R.id.downloadingTheme);
        // Polls until the status text matches, since the service reports its progress later than
        // this call returns.
        TestServer.idleUntil(() -> downloading.getText().toString().equals(status));
        return sheet;
    }

    @Test
    public void downloadsAndUnpacksThePackageThenReportsItOnDismissal() throws Exception {
        DownloadCallerThemeBSD sheet = showAndDownload("packages/neon_call.zip", "Download complete");
        assertEquals("100%", ((TextView) sheet.requireView().findViewById(R.id.percentage)).getText().toString());
        // The progress bar is hidden separately from the text change, so it gets its own wait.
        TestServer.idleUntil(() -> sheet.requireView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(Files.exists(AppDiskManagerBase.getAppsDir(main, "callerThemes/").toPath().resolve("neon_call/theme.json")));

        sheet.requireView().findViewById(R.id.close).performClick();
        TestServer.idleUntil(() -> events.size() == 1);
        assertTrue(events.get(0).downloaded);
        assertEquals("neon_call", events.get(0).shortName);
    }

    @Test
    public void aMissingPackageLeavesTheDownloadUnfinished() throws Exception {
        // The wait on "Downloading…" can hold before the service has failed, so the next wait on
        // the service's single log line is what shows it has given up.
        DownloadCallerThemeBSD sheet = showAndDownload("packages/missing.zip", "Downloading…");
        TestServer.idleUntil(() -> ShadowLog.getLogsForTag("DownloadPackageService").size() == 1);
        // dismiss() instead of the close button still reports the sheet, with downloaded false.
        sheet.dismiss();
        TestServer.idleUntil(() -> events.size() == 1);
        assertFalse(events.get(0).downloaded);
    }

    @Test
    public void aSheetClosedDuringTheDownloadStopsFollowingIt() throws Exception {
        DownloadCallerThemeBSD sheet = show("packages/neon_call.zip");
        TextView downloading = sheet.requireView().findViewById(R.id.downloadingTheme);
        // Closed before the service has run, so the sheet stops following the download before any
        // state arrives.
        sheet.requireView().findViewById(R.id.close).performClick();
        List<String> states = new ArrayList<>();
        // A separate handler for "neon_call" records each package_status, so the test can tell the
        // download really reached zip_success while the closed sheet's text stayed unchanged.
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler(
                main, "neon_call", state -> states.add(state.getString("package_status")));
        runDownloadService();
        TestServer.idleUntil(() -> states.contains("zip_success"));
        handler.unregister(main);
        assertEquals("Downloading…", downloading.getText().toString());
    }
}
