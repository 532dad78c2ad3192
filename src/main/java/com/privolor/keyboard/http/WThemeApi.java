/*
 * Gives access to the catalog REST endpoints (wallpapers, call screens, keyboards, premium
 * keyboards, visual effects and random top wallpapers) through a single Retrofit service. getApi
 * builds it on its first call with createService and keeps it in a static field, so later calls
 * share one OkHttp client that logs nothing and adds the HeaderInterceptor headers. Each method
 * returns an Observable that, because of the call adapter, runs on the io scheduler.
 */
package com.privolor.keyboard.http;

import com.privolor.keyboard.data.CallScreen;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.VfxServerEffect;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class WThemeApi {
    private static Api api;

    private static Object createService(Class<?> clazz) {

        // logging
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // headers
        HeaderInterceptor headerInterceptor = new HeaderInterceptor();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(headerInterceptor)
                .build();

        // The base URL comes from the "catalog.url" system property when that property is set,
        // otherwise from the built-in default, and is fixed once the service has been built.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(System.getProperty("catalog.url", "https://api.catalog.example/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .client(client)
                        .build();

        return retrofit.create(clazz);
    }



    /**
     * The first call builds and stores the service; later calls return that same instance.
     */
    public static Api getApi(){
        if (api == null) {
            api = (Api) createService(Api.class);
        }
        return api;
    }

    public interface Api{

        /**
         * shortname and page pick the app and the result page; excludeType goes out as "notype[]",
         * and Retrofit leaves that parameter out when it is null.
         */
        @GET("api/wallpapers")
        Observable<List<AppAttrib>> getWallpapers(@Query("shortname") String shortname, @Query("page") int pageNumber, @Query("notype[]") String excludeType);

        @GET("api/callscreens")
        Observable<List<CallScreen>> getCallScreens(@Query("shortname") String shortname, @Query("page") int pageNumber);

        @GET("api/keyboards")
        Observable<List<ThemeAttrib>> getKeyboards(@Query("shortname") String shortname, @Query("page") int pageNumber);

        @GET("api/premium-keyboards")
        Observable<List<ThemeAttrib>> getPremiumKeyboards(@Query("shortname") String shortname, @Query("page") int pageNumber);

        /**
         * The only endpoint with no query parameters: the request is a plain GET of api/vfx.
         */
        @GET("api/vfx")
        Observable<List<VfxServerEffect>> getVfx();

        /**
         * Like getWallpapers but with no page parameter, so each call asks for a single list.
         */
        @GET("api/top-random-wallpapers")
        Observable<List<AppAttrib>> getTopRandomWallpapers(@Query("shortname") String shortname,  @Query(value = "notype[]") String excludeType);
    }

}
