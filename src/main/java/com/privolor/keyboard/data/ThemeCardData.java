/*
 * Pairs a catalog keyboard's attributes with a ViewHelper. A pager adapter can then build a card's
 * view once through initView and rebind it to any card's name and preview URL through mapView,
 * without knowing the layout.
 */
package com.privolor.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

/**
 * One card of the theme pager: a catalog keyboard and the helper that builds and binds its view.
 */
public class ThemeCardData {
    private final ThemeAttrib themeAttrib;
    /**
     * Only a reference is held, so one helper instance can serve every card.
     */
    private final ViewHelper viewHelper;

    public ThemeCardData(ThemeAttrib themeAttrib, ViewHelper viewHelper) {
        this.themeAttrib = themeAttrib;
        this.viewHelper = viewHelper;
    }

    public String getThemeName() {
        return themeAttrib.name;
    }

    public String getPreviewUrl() {
        return themeAttrib.preview;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    public interface ViewHelper {
        /** Builds a card view for parent, not attached to it. */
        View initView(ViewGroup parent, ThemeCardData data);

        /** Binds data to a view that initView built, possibly for another card. */
        void mapView(View v, ThemeCardData data);
    }
}
