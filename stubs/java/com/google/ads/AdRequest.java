/*
 * Stand-in for the legacy Google AdMob SDK (com.google.ads); no ads are fetched or shown.
 */
package com.google.ads;

public class AdRequest {
}
