/*
 * Checks VolleyManager.doStringRequest against TestServer. A response is cached and served from
 * the cache while its Date header is less than 60 minutes old, an expired entry is fetched again,
 * an HTTP error reaches the error listener once, and a silent server produces a single "time out"
 * error. The listeners fill answers and errors when they run on the main looper, so the tests pump
 * the looper with idleUntil.
 */
package com.privolor.keyboard.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;
import com.privolor.keyboard.TestServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    private void request(String path) {
        VolleyManager.doStringRequest(TestServer.SERVER.url(path).toString(), context,
                response -> answers.add((String) response), errors::add, "test");
    }

    /** A body whose Date header, the time the cache rule reads, lies minutesAgo in the past. */
    private static MockResponse answer(String body, int minutesAgo) {
        return new MockResponse().setBody(body)
                .setHeader("Date", HttpDate.format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L)));
    }

    @Test
    public void answersFromTheServerThenFromTheCache() throws Exception {
        // At 59 minutes old, the entry is still inside the window that the expiry test shows
        // closing at 60.
        TestServer.ANSWERS.put("/cached", answer("fresh", 59));
        request("/cached");
        TestServer.idleUntil(() -> answers.size() == 1);
        TestServer.request("/cached");
        // The count is taken after the first request is consumed; the cached second answer must
        // leave it unchanged.
        int requests = TestServer.SERVER.getRequestCount();

        request("/cached");
        // The cached answer is expected right away, without pumping the looper.
        assertEquals(List.of("fresh", "fresh"), answers);
        assertEquals(requests, TestServer.SERVER.getRequestCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void anEntrySixtyMinutesOldIsFetchedAgain() throws Exception {
        TestServer.ANSWERS.put("/expired", answer("old", 60));
        request("/expired");
        TestServer.idleUntil(() -> answers.size() == 1);
        // The new answer is registered before the second request, which must reach the server to
        // get "new".
        TestServer.ANSWERS.put("/expired", answer("new", 0));
        request("/expired");
        TestServer.idleUntil(() -> answers.size() == 2);
        assertEquals(List.of("old", "new"), answers);
    }

    @Test
    public void anHttpErrorReachesTheErrorListenerOnce() throws Exception {
        TestServer.ANSWERS.put("/broken", new MockResponse().setResponseCode(500).setBody("server error"));
        request("/broken");
        TestServer.idleUntil(() -> errors.size() == 1);
        // Waiting in real time and pumping again lets a late second delivery show up in the count.
        Thread.sleep(300);
        TestServer.idleUntil(() -> true);
        assertEquals(1, errors.size());
        assertEquals(500, errors.get(0).networkResponse.statusCode);
    }

    @Test
    public void noAnswerWithinEightSecondsGivesOneTimeOut() throws Exception {
        // NO_RESPONSE keeps the connection open but never sends an answer.
        TestServer.ANSWERS.put("/silent", new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        request("/silent");
        // The main looper is left alone, so Volley's own error is not delivered before the timer.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("time out", errors.get(0).getMessage());
        // Pumping the looper now delivers any pending Volley error, and the count must still be
        // one.
        TestServer.idleUntil(() -> true);
        assertEquals(1, errors.size());
        assertTrue(answers.isEmpty());
    }
}
