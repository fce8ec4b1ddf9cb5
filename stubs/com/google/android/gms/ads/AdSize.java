// Stand-in for the Google Mobile Ads SDK banner size, written for this project's callers.
// It serves no ads.
package com.google.android.gms.ads;

/**
 * Size of a banner. A width of -1 means the full width of the screen; a height of -2 means a
 * height chosen from the screen (the smart banner).
 */
public final class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
