// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served by any registry): the request
// type the loaders take; it carries no targeting.
package com.google.android.gms.ads;

public class AdRequest {
}
