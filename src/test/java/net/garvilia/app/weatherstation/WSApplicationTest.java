/*
 * Checks WSApplication's start-up analytics setup and its shared number, time and unit formatting
 * helpers, using the application object Robolectric builds from the manifest.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WSApplicationTest {

    @Test
    public void startOptsOutAndBuildsTrackerFromConfig() {
        WSApplication application = (WSApplication) RuntimeEnvironment.getApplication();
        // Start-up must have opted the app out of Google Analytics.
        assertTrue(GoogleAnalytics.getInstance(application).getAppOptOut());
        Tracker tracker = application.getTracker(WSApplication.TrackerId.APP_TRACKER);
        // The tracker id is read from the config, and the second call must return the same cached
        // tracker instead of building a new one.
        assertEquals("UA-00000000-1", tracker.get("&tid"));
        assertSame(tracker, application.getTracker(WSApplication.TrackerId.APP_TRACKER));
    }

    @Test
    public void formatsValuesAndZones() {
        WSApplication application = (WSApplication) RuntimeEnvironment.getApplication();
        // Whole values drop their trailing zeros: 7.0 gives "7" and -3.0 gives "-3", while 3.4
        // keeps its one decimal.
        assertEquals("7", application.formatWithTwoDecimals(7.0f));
        assertEquals("-3", application.formatWithOneDecimal(-3.0f));
        assertEquals("3.4", application.formatWithOneDecimal(3.4f));
        // 2026-07-01 12:00 UTC: a numeric offset in seconds, or a zone id with its summer time
        long noon = 1782907200L;
        // A numeric zone is an offset in seconds, so 3600 adds one hour to 12:00 UTC and gives
        // 13:00; the named zone applies its summer offset of two hours and gives 14:00.
        assertEquals("13:00", application.formatTimeAt(noon, "3600"));
        assertEquals("14:00", application.formatTimeAt(noon, "Europe/Paris"));
        // 20 × 9 / 5 + 32 = 68, checked as a float string.
        assertEquals("68.0", Float.toString(WSApplication.celsiusToFahrenheit(20f)));
    }
}
