/*
 * Plain data holder that Gson fills field by field from one vfx catalog item.
 */
package com.privolor.livewallpaper.data;

/**
 * A visual effect of the catalog, as Gson reads it.
 */
public class VfxServerEffect {
    public String shortname;
    public String name;
    public String preview;
    public String resource;
}
