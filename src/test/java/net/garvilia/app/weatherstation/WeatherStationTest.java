/*
 * Drives the WeatherStation activity end to end under Robolectric, with the stub weather server
 * behind the weatherstation.server property. start() stands in for a user opening the app. It
 * tears down any earlier activity first, so each call is a fresh start that reads whatever cache
 * and preferences are already there. runUpdates plays the system's part by running every queued
 * update-service start until its REQUEST_PROCESSED_ACTION broadcast arrives. The tests cover the
 * empty and cached states, the city list, the settings dialog, the about dialog and the rate
 * prompt's launch counter, mostly by reading back text views and started intents.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import net.garvilia.stubs.StubWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherStationTest
{
    StubWeatherServer server;
    Application app;
    WeatherRepository cache;
    ActivityController<WeatherStation> controller;

    @Before
    public void setUp()
    {
        server = StubWeatherServer.start(0);
        System.setProperty("weatherstation.server", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // Uses the same files as the activity, so tests can seed the city list and read back what
        // updates stored.
        cache = new WeatherRepository(app);
    }

    @After
    public void tearDown()
    {
        // A test may leave an activity running; it is taken through pause, stop and destroy before
        // the server stops.
        if (controller != null)
            controller.pause().stop().destroy();
        System.clearProperty("weatherstation.server");
        server.stop();
    }

    WeatherStation start()
    {
        // The previous activity is destroyed first, so the new one sees the state the old one
        // saved, as after a restart.
        if (controller != null)
            controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(WeatherStation.class).setup();
        return controller.get();
    }

    /**
     * Runs every WSUpdateService start the app asked for, each until its broadcast has come back
     * (at most 15 s each), as the system would run the service.
     */
    static void runUpdates(Application app) throws InterruptedException
    {
        Intent started;
        // Each call takes an intent off the queue, so starts that get queued while an update runs
        // are picked up by later rounds of this loop.
        while ((started = shadowOf(app).getNextStartedService()) != null)
        {
            // Other services the app started are taken off the queue and skipped.
            if (!WSUpdateService.class.getName().equals(started.getComponent().getClassName()))
                continue;
            // A one-element array lets the anonymous receiver set a flag that the loop below
            // reads.
            final boolean[] done = new boolean[1];
            android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver()
            {
                public void onReceive(android.content.Context c, Intent i) { done[0] = true; }
            };
            // Registered before the service starts, so its broadcast cannot arrive unseen.
            app.registerReceiver(receiver, new android.content.IntentFilter(WSUpdateService.REQUEST_PROCESSED_ACTION));
            Robolectric.buildService(WSUpdateService.class, started).create().startCommand(0, 1);
            // 750 × 20 ms gives at most 15 s per start. Idling delivers the broadcast, and
            // sleeping lets the service's background work go on.
            for (int i = 0; i < 750 && !done[0]; i++)
            {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // Unregistered before the assert, so a timeout does not leave a receiver behind.
            app.unregisterReceiver(receiver);
            assertTrue("update finished", done[0]);
        }
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnNoDataThenOnCachedWeatherAfterTheStartUpdate() throws Exception
    {
        // No city yet: the no-data state on both pages, and a plain update asked for
        WeatherStation station = start();
        assertEquals("No Data", text(station, R.id.temp_temp));
        assertEquals(View.VISIBLE, station.findViewById(R.id.no_data_day).getVisibility());
        // peek leaves the intent queued; clearStartedServices then drops it, so later runUpdates
        // calls never run this no-city update.
        Intent update = shadowOf(app).peekNextStartedService();
        assertEquals(WSUpdateService.class.getName(), update.getComponent().getClassName());
        assertFalse(update.hasExtra("FORCED"));
        shadowOf(app).clearStartedServices();

        // With a city in the list, the start's update fills the cache and the receiver redraws
        cache.writeCitiesFile("London,GB");
        // The city file is written before this start, so the start's plain update has a city to
        // fetch.
        station = start();
        runUpdates(app);
        assertEquals("London - GB", text(station, R.id.temp_locat));
        assertTrue(text(station, R.id.temp_temp).endsWith(" °C"));
        assertEquals(View.VISIBLE, station.findViewById(R.id.cont_day).getVisibility());
        assertEquals(View.VISIBLE, station.findViewById(R.id.cont_hour).getVisibility());

        // A new start opens on the cached weather; the location link opens a geo: view
        station = start();
        assertEquals("London - GB", text(station, R.id.temp_locat));
        station.findViewById(R.id.temp_locat).performClick();
        // The first activity started after the click is the geo view; its coordinates come from
        // the cached London weather.
        Intent geo = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getData().toString().startsWith("geo:51.5"));

        // The update button puts the forecast page in its loading state and forces an update
        shadowOf(app).clearStartedServices();
        station.findViewById(R.id.temp_update).performClick();
        assertEquals(View.VISIBLE, station.findViewById(R.id.loading_hour).getVisibility());
        assertTrue(shadowOf(app).getNextStartedService().hasExtra("FORCED"));
    }

    @Test
    public void citiesAreAddedRemovedAndSwitchedAndTheChoiceSurvivesARestart() throws Exception
    {
        cache.writeCitiesFile("London,GB");
        WeatherStation station = start();

        // The only city stays, with the ws_city_need toast
        station.findViewById(R.id.temp_del).performClick();
        // The positive button confirms the removal dialog; idling lets the toast be shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ws_city_need), ShadowToast.getTextOfLatestToast());
        assertEquals(1, station.getCityCount());

        // + opens the search with the current list; its result is added, selected and fetched
        station.findViewById(R.id.temp_new).performClick();
        Intent search = shadowOf(station).getNextStartedActivityForResult().intent;
        // The current cities go to the search as one ^-joined string.
        assertEquals("London,GB", search.getStringExtra("curCities"));
        // The result's data URI carries the chosen city, which is appended after a ^ and becomes
        // the selected city.
        shadowOf(station).receiveResult(search, Activity.RESULT_OK, new Intent().setData(Uri.parse("Paris,FR")));
        assertEquals("London,GB^Paris,FR", cache.readCitiesFile());
        assertEquals("Paris,FR", station.getCityName());
        runUpdates(app);
        assertEquals("Paris - FR", text(station, R.id.temp_locat));

        // Next goes round to London and is kept through a restart; previous comes back to Paris
        station.findViewById(R.id.temp_next).performClick();
        assertEquals("London,GB", station.getCityName());
        station = start();
        assertEquals("London,GB", station.getCityName());
        // From London, the first entry, previous wraps round to Paris, the last.
        station.findViewById(R.id.temp_prev).performClick();
        assertEquals("Paris - FR", text(station, R.id.temp_locat));

        // Removing the selected Paris leaves London selected
        station.findViewById(R.id.temp_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("London,GB", cache.readCitiesFile());
        assertEquals("London - GB", text(station, R.id.temp_locat));
    }

    // Picks a setting and one of its choices through the options menu.
    static void chooseSetting(WeatherStation station, int setting, int choice)
    {
        // The first click picks the setting from the settings list, the second the choice in the
        // dialog that setting opens. In these tests index 0 is temperature, 2 wind, 3 clock and 5
        // language.
        shadowOf(station).clickMenuItem(R.id.menu_settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(setting);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    @Test
    public void aSettingChangeIsAppliedAtOnceAndOnlyToItsOwnUnit() throws Exception
    {
        cache.writeCitiesFile("London,GB");
        WeatherStation station = start();
        runUpdates(app);
        assertTrue(text(station, R.id.wind_wind).endsWith(" KpH "));

        // mph changes the wind and leaves the clock on 24 hours
        chooseSetting(station, 2, 1);
        // The choice is stored at once under windunits in the wspref preferences.
        assertEquals(1, station.getSharedPreferences("wspref", 0).getInt("windunits", 0));
        assertTrue(text(station, R.id.wind_wind).endsWith(" MpH "));
        // " M -" only appears with a 12-hour clock, where AM or PM comes before the separator.
        assertFalse(text(station, R.id.temp_date).contains("M -"));
        assertTrue(text(station, R.id.foreh_hour).matches("\\d\\d:\\d\\d"));

        // 12 hours changes the clock and leaves the wind in mph
        chooseSetting(station, 3, 1);
        assertTrue(text(station, R.id.temp_date).contains("M -"));
        // The hourly forecast switches from HH:mm to a two-digit hour followed by AM or PM.
        assertTrue(text(station, R.id.foreh_hour).matches("\\d\\d [AP]M"));
        assertTrue(text(station, R.id.wind_wind).endsWith(" MpH "));

        // °F on the current and forecast pages
        chooseSetting(station, 0, 1);
        assertTrue(text(station, R.id.temp_temp).endsWith(" °F"));
        assertTrue(text(station, R.id.foret_day).endsWith("°F"));
    }

    @Test
    public void aLanguagePickedInSettingsShowsTheScreenAndTheConditionInIt() throws Exception
    {
        cache.writeCitiesFile("London,GB");
        start();
        // French, the third entry of the language list, rebuilds the screen; the update asks in French
        chooseSetting(controller.get(), 5, 2);
        // Idling runs the screen rebuild before the activity is read back from the controller.
        ShadowLooper.idleMainLooper();
        WeatherStation station = controller.get();
        runUpdates(app);
        assertEquals("Température", ((TextView) station.findViewById(R.id.sens_temp)).getHint().toString());
        // The condition is fetched in French after the change and shown in upper case.
        assertEquals("PLUIE LÉGÈRE", text(station, R.id.temp_desc));
    }

    @Test
    public void aboutShowsItsTexts()
    {
        WeatherStation station = start();
        shadowOf(station).clickMenuItem(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        TextView legal = (TextView) about.findViewById(R.id.legal_text);
        TextView info = (TextView) about.findViewById(R.id.info_text222);
        assertTrue(legal.getText().toString().contains("OpenWeatherMap"));
        assertTrue(info.getText().toString().contains("feedback@mail.example"));
        // The written-out address is linked and the text is clickable
        assertEquals("https://openweathermap.org", legal.getUrls()[0].getURL());
        assertTrue(legal.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void theRatePromptComesOnTheTenthStartAndEachButtonStopsIt()
    {
        // Rate opens the market page, feedback a mail chooser, no thanks nothing
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
        // actions[i] is the action of the intent that buttons[i] should start; null means the
        // button starts nothing.
        String[] actions = { Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, null };
        for (int i = 0; i < buttons.length; i++)
        {
            // Eight starts already counted
            app.getSharedPreferences("rate_app", 0).edit().clear().putLong("launch_count", 8).commit();
            ShadowAlertDialog.reset();
            // This start is the ninth and shows no prompt; the next, the tenth, must show it.
            start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            start();
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rate.isShowing());
            while (shadowOf(app).getNextStartedActivity() != null) ;
            rate.getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(actions[i], opened == null ? null : opened.getAction());
            if (i == 0)
                assertEquals("market://details?id=net.garvilia.app.weatherstation", opened.getDataString());

            // The next due start stays quiet
            ShadowAlertDialog.reset();
            // The count is set back to 9 so that the next start is a tenth again; only the
            // button's effect may keep the prompt away.
            app.getSharedPreferences("rate_app", 0).edit().putLong("launch_count", 9).commit();
            start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
