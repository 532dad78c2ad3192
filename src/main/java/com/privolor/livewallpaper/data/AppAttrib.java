/*
 * Plain data holder: Gson fills these public fields by matching them to the JSON keys of one
 * catalog item.
 */
package com.privolor.livewallpaper.data;

/**
 * A wallpaper of the catalog, as Gson reads it; type is what the notype[] query filters on.
 */
public class AppAttrib {
    public String shortname;
    public String name;
    public String type;
    public String preview;
    public String resource;
}
