/*
 * Builds Retrofit services for the geolocation endpoint, with the base URL read from the
 * "geolocation.url" system property or a built-in default. createApi builds a new OkHttp client on
 * each call, with a logging interceptor and HeaderInterceptor, so every call it serves carries the
 * fixed version and package headers. ProIpApi is the service interface meant for createApi, and
 * its fetchLocation returns an Observable.
 */
package com.privolor.keyboard.http;

import com.privolor.keyboard.data.GeoLocationResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GeolocationApi {

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(System.getProperty("geolocation.url", "https://pro.ip-api.com/json/"))
                    .addConverterFactory(GsonConverterFactory.create());


    private static Retrofit retrofit = builder.build();

    public static Object createApi(Class<?> apiClass) {

        // logging
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // With level NONE the logging interceptor writes nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // headers
        HeaderInterceptor headerInterceptor = new HeaderInterceptor();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(headerInterceptor)
                .build();

        // createWithScheduler(Schedulers.io()) makes each returned Observable run its call on the
        // io scheduler even when the caller sets no subscribeOn.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(System.getProperty("geolocation.url", "https://pro.ip-api.com/json/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .client(client)
                        .build();

        return retrofit.create(apiClass);
    }

    public interface ProIpApi {

        /**
         * The path "." resolves to the base URL itself, so the request goes to that URL with only
         * the key as a query parameter.
         */
        @GET(".")
        Observable<GeoLocationResponse> fetchLocation(@Query("key") String key);

    }

}
