/*
 * Data holder; Gson sets each public field from the JSON key of the same name.
 */
package com.privolor.keyboard.data;

/**
 * The geolocation server's answer, as Gson reads it.
 */
public class GeoLocationResponse {
    public String status;
    public String country;
    public String countryCode;
}
