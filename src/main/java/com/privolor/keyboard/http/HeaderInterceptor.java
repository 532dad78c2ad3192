/*
 * An OkHttp interceptor that copies each outgoing request, adds the fixed "api-version" and
 * "api-package" headers, and passes the copy on down the chain.
 */
package com.privolor.keyboard.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // Requests are immutable, so the headers go on a builder copy; addHeader appends and does
        // not replace a header of the same name.
        Request.Builder builder = request.newBuilder();

        // Headers
        builder.addHeader("api-version", String.valueOf(706));
        builder.addHeader("api-package", "diamond.wallpaper.for.girls.live.keyboard");

        // proceed with the request
        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }

}
