// Stand-in for Google Analytics (Play services), which can't be had here: the members the app calls.
// It keeps the app's opt-out state and builds trackers from an XML config; it sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance = null;

    private final Context context;
    private boolean appOptOut = false;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /**
     * Empty here, whereas Play services registers activity lifecycle callbacks so that screens are
     * reported automatically.
     */
    public void enableAutoActivityReports(Application application) {
    }

    /** A tracker configured from an XML resource of string and bool items (ga_trackingId, ...). */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources(), configResId);
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /**
     * Sends nothing, unlike Play services.
     */
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
