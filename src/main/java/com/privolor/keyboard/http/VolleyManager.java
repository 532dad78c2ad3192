/*
 * Runs GET string requests through one app-wide Volley queue backed by a 1 MB disk cache.
 * doStringRequest first asks getCachedResponse for a stored body under 60 minutes old and, if one
 * is found, delivers it at once with no network call. Otherwise it sends a MyStringRequest with a
 * 1.5 s socket timeout and no retries, plus an 8 s Timer that reports "time out" and cancels the
 * request. A success or error callback cancels that Timer. The singleton keeps the Context from
 * its first getInstance call.
 */
package com.privolor.keyboard.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VolleyManager {
    private static VolleyManager instance;
    private RequestQueue requestQueue;
    /**
     * Static, and read by getRequestQueue when it builds the cache directory, so it must be set
     * before the queue is created.
     */
    private static Context appContext;
    private static int requestCounter;

    /**
     * A StringRequest that records the HTTP status code, carries its own timeout Timer and sends
     * the same headers that HeaderInterceptor adds to OkHttp calls.
     */
    public static class MyStringRequest extends StringRequest
    {
        Timer timer;
        int statusCode;
        public MyStringRequest(int method, String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener,
                               Timer timer) {
            super(method, url, listener, errorListener);
            this.timer = timer;
        }

        @Override
        protected Response parseNetworkResponse(NetworkResponse response) {
            // parseNetworkResponse runs on a Volley worker thread, so statusCode is set before the
            // listener gets the parsed string.
            statusCode = response.statusCode;
            return super.parseNetworkResponse(response);
        }

        public void enqueueWithTimeout(final RequestQueue requestQueue, final Response.ErrorListener errorListener) {
            requestQueue.add(this);
            // Fires 8000 ms after the request is queued unless a listener cancels the Timer first.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError("time out"));
                    }
                    // Inside the anonymous TimerTask this cancel() is TimerTask.cancel, not the
                    // request's cancel; the request itself is removed through the cancelAll filter
                    // below.
                    cancel();
                    requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request request) {
                            // The filter matches only this exact request, so other requests that
                            // share its tag stay in the queue.
                            return request.equals(MyStringRequest.this);
                        }
                    });
                }
            }, 8000);
        }


        @Override
        public Map getHeaders() {
            Map params = new HashMap();
            params.put("api-version", String.valueOf(706));
            params.put("api-package", "diamond.wallpaper.for.girls.live.keyboard");
            return params;
        }
    }

    public static void doStringRequest(final String url, Context context, final Response.Listener listener, final Response.ErrorListener errorListener, String tag) {
        Log.d("VolleyManager", "doStringRequest " + url);

        // getCachedResponse returns "" on a miss or an expired entry, so the empty check below
        // also sends those cases to the network.
        String response = getCachedResponse(context, url);
        if (response != null && !response.isEmpty()) {
            Log.d("VolleyManager", "doStringRequest found response in cache " + response);
            if (listener == null) {
                return;
            } else {
                // A cache hit calls the listener straight away on the calling thread, before
                // doStringRequest returns.
                listener.onResponse(response);
                return;
            }
        }

        final Timer timer = new Timer();
        final Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("VolleyManager", "onResponse  " + s);
                if (listener != null) {
                    listener.onResponse(s);
                }
                // Stopping the Timer here keeps the 8 s task from reporting a timeout after a real
                // response has arrived.
                timer.cancel();
            }
        };
        final Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("VolleyManager", "onErrorResponse " + volleyError);
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
                timer.cancel();
            }
        };
        MyStringRequest stringRequest = new MyStringRequest(Request.Method.GET, url, responseListener, errorResponseListener, timer);
        // 1500 ms socket timeout, 0 retries, backoff 1.0: a single attempt. The 8 s Timer is a
        // separate limit on the whole request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1500,
                0,
                1.0f));
        stringRequest.setSequence(requestCounter++);
        // The tag lets callers cancel every request that shares it with
        // RequestQueue.cancelAll(tag).
        stringRequest.setTag(tag);
        stringRequest.enqueueWithTimeout(getInstance(context).getRequestQueue(), errorResponseListener);
    }

    /**
     * A Volley request whose result is the raw response body as bytes. Its cache entry comes from
     * the response headers, so the disk cache stores it as those headers allow.
     */
    public static class GiphyObjectRequest extends Request<byte[]>
    {
        private Response.Listener listener;

        @Override
        protected Response parseNetworkResponse(NetworkResponse response) {
            return Response.success(
                    // Raw response bytes
                    response.data,
                    // Cache entry from the response headers
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] gif) {
            listener.onResponse(gif);
        }

        protected GiphyObjectRequest() {
            // Method 0 is GET in Volley; the URL and the error listener are passed as null.
            super(0, null, null);
        }

    }

    private VolleyManager(Context context) {

        // appContext must be assigned before getRequestQueue runs, because that method reads it to
        // find the cache directory.
        appContext = context;
        requestQueue = getRequestQueue();
    }



    /**
     * Synchronized so that only one instance is built; a Context passed on a later call is
     * ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public static long minutesBetween(final long timestamp1, final long timestamp2) {
        // Integer division truncates: 3,599,999 ms gives 59 and 3,600,000 ms gives 60. The result
        // is negative when timestamp2 is earlier.
        return (timestamp2 - timestamp1) / 60000;
    }

    public static String getCachedResponse(Context context, String url) {
        RequestQueue requestQueue = VolleyManager.getInstance(context).getRequestQueue();
        // Volley's default cache key for a GET request is its URL, which is why the URL is used to
        // look the entry up here.
        Cache.Entry cacheEntry = requestQueue.getCache().get(url);
        final Calendar calendar = Calendar.getInstance();

        String response = "";
        if (cacheEntry != null) {
            // Age is measured from the server's Date header (serverDate) up to the device clock,
            // so a clock gap between the two shifts it.
            long minutes = minutesBetween(cacheEntry.serverDate, calendar.getTimeInMillis());
            if (minutes >= 60) {// entries 60 minutes old or more are invalidated so they are fetched again
                // Passing true expires the entry fully, so the next request for this URL goes to
                // the network rather than serving the stale copy.
                requestQueue.getCache().invalidate(url, true);
                Log.d("VolleyManager", "getCache() expired " + url);
                return "";
            }

            try {
                // The body is decoded as UTF-8 whatever charset the response declared; on failure
                // the empty string stays the result.
                response = new String(cacheEntry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return response;
    }


    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The cache lives in the app's cache directory and holds at most 1 MB, so older
            // entries are removed to make room for new ones.
            Cache cache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1024 * 1024 * 1); // 1MB cap
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // start() launches the cache and network dispatcher threads; requests added before
            // this call would not be processed.
            requestQueue.start();
        }
        return requestQueue;
    }

}
