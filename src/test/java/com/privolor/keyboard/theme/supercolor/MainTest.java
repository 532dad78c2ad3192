package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.TestServer;
import com.squareup.picasso.PicassoProvider;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void mainShowsTheCatalogCards() throws Exception {
        TestServer.ANSWERS.put("/api/keyboards", new MockResponse().setBody(
                "[{\"shortname\":\"neon\",\"name\":\"Neon\",\"preview\":\"" + TestServer.SERVER.url("/neon.png") + "\"},"
                        + "{\"shortname\":\"wave\",\"name\":\"Wave\"}]"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewPager pager = main.findViewById(R.id.themePager);
        TestServer.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);

        assertEquals("supercolor", TestServer.request("/api/keyboards").getRequestUrl().queryParameter("shortname"));
        assertEquals("Wave", ((TextView) pager.getChildAt(0).findViewById(R.id.themeName)).getText().toString());
        assertEquals("Neon", ((TextView) pager.getChildAt(1).findViewById(R.id.themeName)).getText().toString());
        assertTrue(pager.getChildAt(0).getId() == R.id.cardPageId);
    }
}
