/*
 * Robolectric tests of Main's theme card screen, with the keyboard catalog served by TestServer.
 * They check that cards appear in the pager, that the startup interstitial is built, that the
 * adapter reuses destroyed card views, that a recreated activity rebuilds its cards in its own
 * context, and that a failed fetch leaves zero cards. startWithCatalog registers the
 * /api/keyboards answer before building Main, then pumps the looper until the pager has an
 * adapter.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.TestServer;
import com.privolor.keyboard.adapter.ThemeCardPagerAdapter;
import com.privolor.keyboard.theme.supercolor.ads.AdmobInterstitialLoader;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.squareup.picasso.PicassoProvider;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.themeName)).getText().toString();
    }

    private static ViewPager startWithCatalog(MockResponse keyboards) throws InterruptedException {
        // The answer must be in place before setup, because building Main is expected to start the
        // catalog request.
        TestServer.ANSWERS.put("/api/keyboards", keyboards);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewPager pager = main.findViewById(R.id.themePager);
        TestServer.idleUntil(() -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void mainSetsUpAdsAndShowsTheCatalogCards() throws Exception {
        ViewPager pager = startWithCatalog(new MockResponse().setBody("[{\"shortname\":\"neon\",\"name\":\"Neon\",\"preview\":\""
                + TestServer.SERVER.url("/neon.png") + "\"},{\"shortname\":\"wave\",\"name\":\"Wave\"}]"));
        // Main is expected to request page 1 for the short name supercolor.
        TestServer.request("/api/keyboards?shortname=supercolor&page=1");
        assertEquals(2, pager.getChildCount());
        // Child 0 holds Wave, the second catalog item, and child 1 holds Neon.
        assertEquals("Wave", name(pager.getChildAt(0)));
        assertEquals("Neon", name(pager.getChildAt(1)));
        assertEquals(R.id.cardPageId, pager.getChildAt(0).getId());
        // getStartupInterstitial returns EMPTY until the ads are set up, so a different value
        // shows that Main set them up.
        assertNotSame(AdmobInterstitialLoader.EMPTY, MainAdsLoader.getInstance(pager.getContext()).getStartupInterstitial());
    }

    @Test
    public void theCardPagerReusesADestroyedCardForAnotherTheme() throws Exception {
        ViewPager pager = startWithCatalog(new MockResponse().setBody("[{\"name\":\"One\"},{\"name\":\"Two\"},{\"name\":\"Three\"}]"));
        ThemeCardPagerAdapter adapter = (ThemeCardPagerAdapter) pager.getAdapter();
        // The adapter is driven by hand here, through a container outside the pager.
        FrameLayout container = new FrameLayout(pager.getContext());
        View first = (View) adapter.instantiateItem(container, 0);
        adapter.destroyItem(container, 0, first);
        View third = (View) adapter.instantiateItem(container, 2);
        // The view destroyed for position 0 comes back for position 2 and is rebound to show
        // Three.
        assertSame(first, third);
        assertEquals("Three", name(third));

        View foreign = new View(pager.getContext());
        container.addView(foreign);
        // A view the adapter did not create is not kept for reuse.
        adapter.destroyItem(container, 1, foreign);
        assertNotSame(foreign, adapter.instantiateItem(container, 1));
        // A null list gives zero pages.
        assertEquals(0, new ThemeCardPagerAdapter(null).getCount());
    }

    @Test
    public void aRecreatedMainBuildsItsCardsForTheNewScreen() throws Exception {
        TestServer.ANSWERS.put("/api/keyboards", new MockResponse().setBody("[{\"name\":\"One\"}]"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        TestServer.idleUntil(() -> ((ViewPager) controller.get().findViewById(R.id.themePager)).getChildCount() == 1);
        // recreate destroys Main and builds a new instance.
        Main recreated = controller.recreate().get();
        ViewPager pager = recreated.findViewById(R.id.themePager);
        TestServer.idleUntil(() -> pager.getChildCount() == 1);
        // The card must be built with the new activity as its context, not the destroyed one.
        assertSame(recreated, pager.getChildAt(0).getContext());
    }

    @Test
    public void aFailedCatalogFetchLeavesAnEmptyPager() throws Exception {
        // A 500 still sets an adapter, which idleUntil waits for, but with no items.
        assertEquals(0, startWithCatalog(new MockResponse().setResponseCode(500)).getAdapter().getCount());
    }
}
