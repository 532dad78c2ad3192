/*
 * Data holder; Gson sets each public field from the JSON key of the same name.
 */
package com.privolor.keyboard.data;

/**
 * A keyboard theme of the catalog, as Gson reads it.
 */
public class ThemeAttrib {
    public String shortname;
    public String name;
    public String preview;
    public String resource;
}
