/*
 * Drives the update service under Robolectric against a stub weather server and checks what it
 * leaves in the on-disk cache. Each test writes a city list and calls one of the service's static
 * start helpers. runStartedService then builds the service from the intent the app queued and
 * pumps the main looper until the service has stopped itself and released its wake lock. Results
 * are read back through WeatherRepository, and finished runs are counted from the
 * REQUEST_PROCESSED_ACTION broadcasts the shadow application records. That list must therefore
 * hold only one run's broadcasts when runStartedService checks it.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import net.garvilia.stubs.StubWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WSUpdateServiceTest
{
    StubWeatherServer server;
    Application app;
    WeatherRepository storage;

    @Before
    public void setUp() throws Exception
    {
        // The service keeps one wake lock for the process: let this test's runs build their own.
        Field lock = WSUpdateService.class.getDeclaredField("wakeLock");
        // The field is static, so set takes null as the instance; setAccessible lets the test
        // write it whatever its declared access.
        lock.setAccessible(true);
        lock.set(null, null);
        server = StubWeatherServer.start(0);
        // The app finds the stub through this system property, which tearDown clears again.
        System.setProperty("weatherstation.server", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        storage = new WeatherRepository(app);
        // London (GMT) is the selected city, Tokyo the second.
        storage.writeCitiesFile("London,GB^Tokyo,JP");
    }

    @After
    public void tearDown()
    {
        System.clearProperty("weatherstation.server");
        server.stop();
    }

    /**
     * Runs the service with the intent the app started until it has stopped itself and let go of
     * its wake lock (at most 15 s); it told of the end once.
     */
    private void runStartedService() throws InterruptedException
    {
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as the system would for a first
        // start.
        WSUpdateService service = Robolectric.buildService(WSUpdateService.class, started).create().startCommand(0, 1).get();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // 750 rounds of 20 ms give the 15 s limit. Idling runs the service's main-thread work, and
        // the sleep lets its background work go on between rounds.
        for (int i = 0; i < 750 && (!shadowOf(service).isStoppedBySelf() || lock.isHeld()); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(lock.isHeld());
        // Exactly one broadcast: a run that told of its end twice, or never, fails here.
        assertEquals(1, processedCount());
    }

    private int processedCount()
    {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            if (WSUpdateService.REQUEST_PROCESSED_ACTION.equals(intent.getAction()))
            {
                count++;
            }
        }
        return count;
    }

    @Test
    public void forcedUpdateCachesEachCityWithItsOwnZone() throws Exception
    {
        WSUpdateService.startForcedUpdate(app);
        runStartedService();

        for (String city : new String[] {"London,GB", "Tokyo,JP"})
        {
            assertNotNull(city, storage.readCurrentFile(city));
            assertNotNull(city, storage.readHourlyFile(city));
            assertNotNull(city, storage.readDailyFile(city));
            // The timestamp file holds three ^-separated values. split takes a regex, so ^ is
            // escaped; unescaped it would only match the start of the string.
            assertEquals(city, 3, storage.readTimestampFile(city).split("\\^").length);
        }
        assertEquals("Europe/London", storage.readTimezoneFile("London,GB"));
        assertEquals("Asia/Tokyo", storage.readTimezoneFile("Tokyo,JP"));

        // The watchdog's later quit finds the poll ended and tells of nothing more.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, processedCount());
    }

    @Test
    public void cityTheServerDoesNotKnowFailsAndTheNextIsStillPolled() throws Exception
    {
        storage.writeCitiesFile("Atlantis^London,GB");
        WSUpdateService.startForcedUpdate(app);
        runStartedService();

        // The unknown city gets no cached entry, yet the loop still goes on to London after it.
        assertNull(storage.readCurrentFile("Atlantis"));
        assertNotNull(storage.readCurrentFile("London,GB"));
        assertEquals("Europe/London", storage.readTimezoneFile("London,GB"));
    }

    @Test
    public void plainUpdateOfFreshCitiesOrNoNetworkMakesNoRequest() throws Exception
    {
        // Timestamps are in seconds, so stamping all three slots with now makes both cities fresh
        // for a plain, unforced update.
        long now = System.currentTimeMillis() / 1000L;
        storage.writeTimestampFile("London,GB", now + "^" + now + "^" + now);
        storage.writeTimestampFile("Tokyo,JP", now + "^" + now + "^" + now);
        WSUpdateService.startUpdate(app);
        runStartedService();
        assertEquals(0, server.getRequestCount());

        // Without a network even a forced update asks nothing and ends.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Cleared so that runStartedService counts only this second run's broadcast; with the
        // first run's still recorded the count would be 2.
        shadowOf(app).clearBroadcastIntents();
        WSUpdateService.startForcedUpdate(app);
        runStartedService();
        // getRequestCount covers both runs, so 0 here means neither the plain nor the forced run
        // asked anything.
        assertEquals(0, server.getRequestCount());
    }
}
