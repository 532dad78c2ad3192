/*
 * Shared fake HTTP server for the Robolectric tests. It is created and started once, the first
 * time the class is used, and sets system properties that point the app's catalog, geolocation and
 * download base URLs at it. Tests put canned responses in ANSWERS keyed by path, call request to
 * check what was sent, and call idleUntil to pump the main looper until async results arrive.
 * ANSWERS and the server's request queue are shared by every test in the run.
 */
package com.privolor.keyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One MockWebServer for the whole run, standing in for the catalog, geolocation and download
 * servers: the base URL settings point at it, and it answers each path with what a test put in
 * ANSWERS, else 404.
 */
public final class TestServer {
    public static final Map<String, MockResponse> ANSWERS = new ConcurrentHashMap<>();
    /**
     * Static fields initialise in order, so ANSWERS already exists when start installs the
     * dispatcher that reads it.
     */
    public static final MockWebServer SERVER = start();

    private static MockWebServer start() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lookup key is the encoded path without the query; for example,
                // /api/keyboards?page=1 is looked up as /api/keyboards.
                return ANSWERS.getOrDefault(request.getRequestUrl().encodedPath(), new MockResponse().setResponseCode(404));
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // These properties are set only after start, because url() needs the port the server is
        // bound to.
        System.setProperty("catalog.url", server.url("/").toString());
        System.setProperty("geolocation.url", server.url("/json/").toString());
        System.setProperty("download.url", server.url("/files/").toString());
        return server;
    }

    /** The next request the server got for this path and query; requests for others are skipped. */
    public static RecordedRequest request(String pathAndQuery) throws InterruptedException {
        // getPath includes the query. Each takeRequest waits up to 10 s, and every request taken
        // is consumed, so leftover requests from earlier tests are skipped here.
        for (RecordedRequest r; (r = SERVER.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().equals(pathAndQuery)) return r;
        }
        throw new AssertionError("no request for " + pathAndQuery);
    }

    /** Runs the main looper, moving its clock on, until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // There are at most 200 rounds, each moving the looper clock 50 ms and sleeping 20 ms of
        // real time for background threads: about 4 s of real time and 10 s of looper time in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // done is checked once more after the loop, so a result reached in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
