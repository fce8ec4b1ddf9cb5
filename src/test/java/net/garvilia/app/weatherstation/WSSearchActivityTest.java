/*
 * Drives WSSearchActivity against a StubWeatherServer: typing a pattern, pressing search, waiting
 * for the list or a toast, and clicking a row. One test follows a picked city back to the main
 * screen and into the stored city list. The other checks that an empty field, a pattern with no
 * match, and an already-kept city each raise their toast and leave the screen open. waitFor is
 * also used by WSDetailScreensTest to wait for network callbacks.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import net.garvilia.app.weatherstation.adapter.CityAdapter;
import net.garvilia.stubs.StubWeatherServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WSSearchActivityTest
{
    static StubWeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = StubWeatherServer.start(0);
        System.setProperty("weatherstation.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /**
     * Polls the condition, idling the main looper so that posted callbacks run, until it holds or
     * 10 s pass, then fails with a message if it still does not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while(!done.call() && System.currentTimeMillis() < end)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer from the stub server", done.call());
    }

    // Types the pattern, presses search and waits until the list or a toast answers.
    static void search(WSSearchActivity search, String pattern) throws Exception
    {
        final ListView list = (ListView) search.findViewById(R.id.search_list);
        // The toast count is taken before the click, so only a toast raised by this search ends
        // the wait.
        final int toasts = ShadowToast.shownToastCount();
        ((EditText) search.findViewById(R.id.search_text)).setText(pattern);
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0 || ShadowToast.shownToastCount() > toasts);
    }

    static void pick(WSSearchActivity search, String country)
    {
        ListView list = (ListView) search.findViewById(R.id.search_list);
        CityAdapter adapter = (CityAdapter) list.getAdapter();
        // Every row whose country matches, ignoring case, is clicked, with the position also
        // passed as the row id.
        for(int i = 0; i < adapter.getCount(); i++)
            if(adapter.getCity(i).getCountry().equalsIgnoreCase(country))
                list.performItemClick(adapter.getView(i, null, list), i, i);
    }

    @Test
    public void pickedCityComesBackToTheMainScreen() throws Exception
    {
        WeatherStation main = Robolectric.buildActivity(WeatherStation.class).setup().get();
        main.findViewById(R.id.temp_new).performClick();
        // The main screen opens search for a result, and that same request intent is used later to
        // hand the result back.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WSSearchActivity.class.getName(), request.getComponent().getClassName());
        WSSearchActivity search = Robolectric.buildActivity(WSSearchActivity.class, request).setup().get();

        search(search, "Lond");
        ListView list = (ListView) search.findViewById(R.id.search_list);
        assertEquals(2, list.getAdapter().getCount());
        String rows = "";
        for(int i = 0; i < 2; i++)
            rows += ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cityItem)).getText() + ";";
        // Rows read "name - country"; contains is used so the check does not depend on their
        // order.
        assertTrue(rows, rows.contains("London - GB;") && rows.contains("London - CA;"));

        pick(search, "CA");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The result carries the pick as "city,country" in its data.
        assertEquals("London,CA", result.getData().toString());

        // Feeding the result back must make London,CA the current city and add it to the stored
        // cities file.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("London,CA", main.getCityName());
        assertTrue(new WeatherRepository(main).readCitiesFile().contains("London,CA"));
    }

    @Test
    public void emptyFieldNoMatchAndKeptCityStayOpen() throws Exception
    {
        // curCities lists the kept cities joined by '^', so picking London in GB later counts as a
        // duplicate.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), WSSearchActivity.class).putExtra("curCities", "Paris,FR^London,GB");
        WSSearchActivity search = Robolectric.buildActivity(WSSearchActivity.class, request).setup().get();

        // The field is still empty, so only the empty-field toast is expected and no search is
        // sent.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(search.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());

        search(search, "Qwxz");
        assertEquals(search.getString(R.string.search_none), ShadowToast.getTextOfLatestToast());

        search(search, "London");
        pick(search, "GB");
        assertEquals(search.getString(R.string.search_dup), ShadowToast.getTextOfLatestToast());
        // A duplicate pick only raises a toast and leaves the screen open.
        assertFalse(search.isFinishing());
    }
}
