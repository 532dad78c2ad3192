/*
 * Checks the Retrofit catalog and geolocation interfaces against TestServer. Each call must hit
 * its path with the expected query and the two api headers, and Gson must map the JSON into
 * AppAttrib, ThemeAttrib or GeoLocationResponse. call puts one canned item list under the path,
 * blocks for the first emission, then checks the recorded request. HTTP and parse failures must
 * arrive through onError.
 */
package com.privolor.keyboard.http;

import static org.junit.Assert.assertEquals;

import com.privolor.keyboard.TestServer;
import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import retrofit2.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * One item with every field set is served for every catalog path, so each model type is
     * checked against the same values.
     */
    private static final String ITEMS = "[{\"shortname\":\"a1\",\"name\":\"First\",\"type\":\"live\",\"preview\":\"p.png\",\"resource\":\"a1.zip\"}]";

    private static void assertServed(String pathAndQuery) throws InterruptedException {
        RecordedRequest request = TestServer.request(pathAndQuery);
        // Every request is expected to carry these exact header values.
        assertEquals("706", request.getHeader("api-version"));
        assertEquals("diamond.wallpaper.for.girls.live.keyboard", request.getHeader("api-package"));
    }

    private static <T> T call(String path, Observable<List<T>> call, String query) throws InterruptedException {
        // The answer is put in place before blockingFirst subscribes, so the server has it ready
        // when the request comes in.
        TestServer.ANSWERS.put(path, new MockResponse().setBody(ITEMS));
        List<T> items = call.blockingFirst();
        assertServed(path + query);
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    public void everyCatalogCallSendsItsQueryAndHeadersAndParsesTheList() throws Exception {
        WThemeApi.Api api = WThemeApi.getApi();
        // notype[] appears percent-encoded as notype%5B%5D in the recorded path.
        AppAttrib wallpaper = call("/api/wallpapers", api.getWallpapers("s", 2, "video"), "?shortname=s&page=2&notype%5B%5D=video");
        assertEquals("live", wallpaper.type);
        assertEquals("a1", call("/api/callscreens", api.getCallScreens("s", 1), "?shortname=s&page=1").shortname);
        ThemeAttrib keyboard = call("/api/keyboards", api.getKeyboards("s", 3), "?shortname=s&page=3");
        assertEquals("First", keyboard.name);
        assertEquals("a1.zip", keyboard.resource);
        assertEquals("p.png", call("/api/premium-keyboards", api.getPremiumKeyboards("s", 1), "?shortname=s&page=1").preview);
        // getVfx takes no parameters, so the expected query is empty.
        assertEquals("First", call("/api/vfx", api.getVfx(), "").name);
        assertEquals("live", call("/api/top-random-wallpapers", api.getTopRandomWallpapers("s", "video"), "?shortname=s&notype%5B%5D=video").type);
    }

    @Test
    public void httpErrorAndBadJsonReachOnError() {
        TestServer.ANSWERS.put("/api/vfx", new MockResponse().setResponseCode(500));
        // A 500 status reaches the observer as Retrofit's HttpException.
        WThemeApi.getApi().getVfx().test().awaitDone(10, TimeUnit.SECONDS).assertError(HttpException.class);
        TestServer.ANSWERS.put("/api/vfx", new MockResponse().setBody("{not json"));
        // A body that is not JSON is expected to fail as IllegalStateException.
        WThemeApi.getApi().getVfx().test().awaitDone(10, TimeUnit.SECONDS).assertError(IllegalStateException.class);
    }

    @Test
    public void geolocationReturnsTheParsedLocation() throws Exception {
        TestServer.ANSWERS.put("/json/", new MockResponse().setBody("{\"status\":\"success\",\"country\":\"Germany\",\"countryCode\":\"DE\"}"));
        // createApi returns a value that needs a cast to the requested interface.
        GeolocationApi.ProIpApi api = (GeolocationApi.ProIpApi) GeolocationApi.createApi(GeolocationApi.ProIpApi.class);
        GeoLocationResponse location = api.fetchLocation("secret").blockingFirst();
        assertEquals("DE", location.countryCode);
        assertEquals("Germany", location.country);
        assertServed("/json/?key=secret");
    }
}
