/*
 * Checks that Gson fills WaterfallCountryConfig from the JSON keys waterfalls and troas, and that
 * a missing or empty key comes back as an empty list that can be changed without affecting the
 * config.
 */
package com.privolor.keyboard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

public class WaterfallCountryConfigTest {

    @Test
    public void gsonFillsBothTagLists() {
        // The waterfalls key feeds getEnabledWaterfallTags, and troas feeds getTroasTags.
        WaterfallCountryConfig config = new Gson().fromJson("{\"waterfalls\":[\"w1\",\"w2\"],\"troas\":[\"t1\"]}", WaterfallCountryConfig.class);
        assertEquals(List.of("w1", "w2"), config.getEnabledWaterfallTags());
        assertEquals(List.of("t1"), config.getTroasTags());
    }

    @Test
    public void aMissingOrEmptyKeyGivesAnEmptyListThatIsNotTheConfigs() {
        WaterfallCountryConfig config = new Gson().fromJson("{\"waterfalls\":[]}", WaterfallCountryConfig.class);
        // The adds go into the returned lists; the isEmpty checks that follow show that later
        // getter calls don't see them.
        config.getEnabledWaterfallTags().add("added");
        config.getTroasTags().add("added");
        assertTrue(config.getEnabledWaterfallTags().isEmpty());
        assertTrue(config.getTroasTags().isEmpty());
    }
}
