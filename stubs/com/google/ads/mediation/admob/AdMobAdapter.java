// Stand-in for the AdMob mediation adapter (Google Mobile Ads SDK), written for this project's
// callers. It serves no ads; its class only keys the AdMob network extras of an AdRequest.
package com.google.ads.mediation.admob;

/**
 * Key under which an AdRequest carries the AdMob network extras (such as "npa").
 */
public final class AdMobAdapter
{
}
