// Stand-in for the Google Mobile Ads SDK listener, written for this project's callers.
// It serves no ads; callers override the callbacks they need.
package com.google.android.gms.ads;

/**
 * Callbacks of an AdView. The stand-in serves no ads, so it never reports one as loaded.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }
}
