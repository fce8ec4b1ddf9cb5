// Stand-in for the Google Mobile Ads SDK banner view, written for this project's callers.
// It serves no ads: it is an empty view that keeps its settings and the last request given to it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view. loadAd keeps the request; no ad is fetched or shown.
 */
public class AdView extends View
{
    private AdSize adSize = null;
    private String adUnitId = null;
    private AdListener adListener = null;
    private AdRequest lastAdRequest = null;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * Keeps the request as the last one this view was given. No ad is served, so the listener is
     * not told of a loaded ad.
     */
    public void loadAd(AdRequest request)
    {
        // The Mobile Ads SDK would fetch an ad here and report success or failure to the
        // AdListener; this stub fetches nothing and calls no callback.
        lastAdRequest = request;
    }

    /**
     * Releases the banner; the stand-in holds nothing to release.
     */
    public void destroy()
    {
    }

    /**
     * The last request given to loadAd, or null when none was.
     */
    public AdRequest getLastAdRequest()
    {
        return lastAdRequest;
    }
}
