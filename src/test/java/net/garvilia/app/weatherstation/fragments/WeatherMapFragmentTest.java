/*
 * Robolectric tests of the weather map page, run against a local stub weather server. Before each
 * test, openMapPage caches fresh London weather, starts the main screen, runs the update service
 * by hand, shows the map page, and waits until the map holds its one city marker. The tests then
 * work the page's two spinners (overlay layer and map type) and the marker's info window, and read
 * the results through the map's getMarkers, getTileOverlays and getInfoWindow. waitFor and select
 * keep idling Robolectric's main looper, so work that was posted to it finishes before any check
 * runs: the map hand-over, spinner callbacks and tile loads.
 */
package net.garvilia.app.weatherstation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import net.garvilia.app.weatherstation.R;
import net.garvilia.app.weatherstation.StationHttpClient;
import net.garvilia.app.weatherstation.WSCurrentActivity;
import net.garvilia.app.weatherstation.WSUpdateService;
import net.garvilia.app.weatherstation.WeatherMapTileProvider;
import net.garvilia.app.weatherstation.WeatherRepository;
import net.garvilia.app.weatherstation.WeatherStation;
import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.lib.weatherlib.WeatherClient;
import net.garvilia.lib.weatherlib.WeatherConfig;
import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.lib.weatherlib.provider.openweathermap.OpenweathermapProviderType;
import net.garvilia.lib.weatherlib.request.WeatherRequest;
import net.garvilia.stubs.StubWeatherServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherMapFragmentTest
{
    /**
     * Used as the weather request, as the key of the cache files, and as the curCity extra that
     * the info window click must carry.
     */
    static final String CITY = "London,GB";
    /**
     * Shared by every test: it is started before the first test and stopped after the last one.
     */
    static StubWeatherServer server;
    WeatherStation main;
    WeatherMapFragment page;

    @BeforeClass
    public static void startServer()
    {
        // Port 0 lets the system pick a free port, and getBaseUrl then gives the address that was
        // actually bound.
        server = StubWeatherServer.start(0);
        // The app reaches its server through this property; answerThatIsNoImageGivesNoTile points
        // it at another server and then sets it back to this one.
        System.setProperty("weatherstation.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /**
     * Polls the condition for up to 10 seconds, about every 20 ms, and runs the main looper's
     * pending work between polls. For example, a condition that turns true after three polls
     * returns after roughly 60 ms.
     */
    static void waitFor(Callable<Boolean> done) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while(!done.call() && System.currentTimeMillis() < end)
        {
            // Robolectric holds posted main-thread work until the looper is idled, and callbacks
            // such as the map hand-over posted by getMapAsync are posted there.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that turns true during
        // the last sleep still passes.
        assertTrue("timed out", done.call());
    }

    // Caches London's current weather from the stub server, fresh, starts the main screen, lets
    // the start's plain update end (its broadcast hands the map page the weather) and shows the map page.
    @Before
    public void openMapPage() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        WeatherConfig config = new WeatherConfig();
        config.ApiKey = "test";
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        WeatherClient client = new WeatherClient.ClientBuilder().attach(app).provider(new OpenweathermapProviderType())
                .httpClient(StationHttpClient.class).config(config).build();
        // A one-slot array, because the anonymous listener can only write into an effectively
        // final holder. Any of the three callbacks fills it, so the wait also ends on an error.
        final Object[] got = new Object[1];
        client.getCurrentCondition(new WeatherRequest(CITY), new WeatherClient.WeatherEventListener()
        {
            public void onWeatherRetrieved(CurrentWeather w) { got[0] = w; }
            public void onWeatherError(WeatherLibException e) { got[0] = e; }
            public void onConnectionError(Throwable t) { got[0] = t; }
        });
        waitFor(() -> got[0] != null);
        WeatherRepository repo = new WeatherRepository(app);
        CurrentConditionHolder holder = new CurrentConditionHolder();
        // If a callback stored an exception instead of weather, this cast throws and the setup
        // fails here.
        holder.loadFromWeather((CurrentWeather) got[0]);
        repo.writeCurrentFile(CITY, holder.toJson().toString());
        repo.writeCitiesFile(CITY);
        long now = System.currentTimeMillis() / 1000L;
        // The same time in seconds, three times over, joined by '^'.
        repo.writeTimestampFile(CITY, now + "^" + now + "^" + now);

        // setup() takes the activity through create, start and resume, and the activity asks for
        // WSUpdateService along the way. Robolectric only records that request and does not run
        // the service.
        main = Robolectric.buildActivity(WeatherStation.class).setup().get();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(WSUpdateService.class.getName(), update.getComponent().getClassName());
        // The recorded intent is run by hand, with flags 0 and startId 1, so that the update's
        // broadcast can reach the map page.
        Robolectric.buildService(WSUpdateService.class, update).create().startCommand(0, 1);
        // If no WeatherMapFragment is among the fragments, page stays null and the wait below
        // throws a NullPointerException.
        for(Fragment f : main.getSupportFragmentManager().getFragments())
            if(f instanceof WeatherMapFragment)
                page = (WeatherMapFragment) f;
        main.selectPage(2);
        // page.map is null until the posted map hand-over has run. The one marker matches the
        // single city written to the cities file.
        waitFor(() -> page.map != null && page.map.getMarkers().size() == 1);
    }

    void select(int spinnerId, int position)
    {
        ((Spinner) page.getView().findViewById(spinnerId)).setSelection(position);
        // The spinner reports a selection through posted work, so the looper is idled before the
        // caller makes any check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachLayerLeavesOneOverlayOfStubTilesAtItsOpacity() throws Exception
    {
        // Spinner positions in owm_array order, with the layer and opacity (%) the switch gives.
        String[] layers = { null, "precipitation_new", "snow", "clouds_new", "pressure_new", "temp_new", "wind_new" };
        int[] opacity = { 0, 80, 60, 60, 60, 60, 60 };
        // The loop starts at position 1, because position 0 sets no layer.
        for(int i = 1; i < layers.length; i++)
        {
            select(R.id.lgmap_spinner, i);
            List<TileOverlay> overlays = page.map.getTileOverlays();
            // Exactly one overlay after every switch, so the previous layer's overlay must be
            // removed when a new layer is picked.
            assertEquals(1, overlays.size());
            final TileOverlay overlay = overlays.get(0);
            assertEquals(-4f, overlay.getZIndex(), 0f);
            waitFor(() -> overlay.getTile() != null);

            int[] c = overlay.getTileCoords();
            // The coordinates go into the path as zoom, x, y: c[2], c[0], c[1], giving for example
            // /map/clouds_new/z/x/y.png.
            String path = "/map/" + layers[i] + "/" + c[2] + "/" + c[0] + "/" + c[1] + ".png";
            List<String> requests = server.getRequests();
            // startsWith lets a query string follow the path on the last request that the stub
            // server recorded.
            assertTrue(requests.get(requests.size() - 1).startsWith(path));
            Tile tile = overlay.getTile();
            Bitmap got = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            // The same tile is fetched straight from the server, so the colours can be compared
            // with what the provider returned.
            Bitmap served = BitmapFactory.decodeStream(new URL(server.getBaseUrl() + path).openStream());
            int p = got.getPixel(128, 128);
            int s = served.getPixel(128, 128);
            // Expected alpha is the opacity scaled to 0..255. For example, 80% gives round(204.0)
            // = 204 and 60% gives 153, with a tolerance of 1.
            assertEquals(Math.round(opacity[i] * 2.55), Color.alpha(p), 1);
            // Only alpha may change: each colour channel must stay within 2 of the served tile.
            assertEquals(Color.red(s), Color.red(p), 2);
            assertEquals(Color.green(s), Color.green(p), 2);
            assertEquals(Color.blue(s), Color.blue(p), 2);
        }
        // Position 0 must take the layer off altogether.
        select(R.id.lgmap_spinner, 0);
        assertEquals(0, page.map.getTileOverlays().size());
    }

    // A tile server whose answer is no image gives no tile.
    @Test
    public void answerThatIsNoImageGivesNoTile() throws Exception
    {
        // Port 0 picks a free port, and backlog 0 leaves the queue length to the system default.
        HttpServer notImages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notImages.createContext("/", exchange -> {
            byte[] body = "no image".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notImages.start();
        System.setProperty("weatherstation.server", "http://127.0.0.1:" + notImages.getAddress().getPort());
        try
        {
            WeatherMapTileProvider provider = new WeatherMapTileProvider();
            provider.setLayerType("clouds_new");
            // The body decodes to no bitmap, so getTile must give null rather than a tile.
            assertNull(provider.getTile(0, 0, 1));
        }
        finally
        {
            notImages.stop(0);
            // This runs in finally, so later tests go back to the stub server even when the
            // assertion fails.
            System.setProperty("weatherstation.server", server.getBaseUrl());
        }
    }

    @Test
    public void mapTypeFollowsItsSpinner()
    {
        int[] types = { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN };
        // The order starts away from position 0 and ends there. A Spinner fires no selection event
        // when the position set is already the selected one, and the map starts as
        // MAP_TYPE_NORMAL, so checking position 0 first would pass without anything happening.
        for(int i : new int[] { 1, 2, 3, 0 })
        {
            select(R.id.bgmap_spinner, i);
            assertEquals(types[i], page.map.getMapType());
        }
    }

    @Test
    public void markerNamesTheCityAndItsInfoWindowOpensCurrentConditions()
    {
        Marker marker = page.map.getMarkers().get(0);
        // Title, snippet and position come from the London weather that the stub server returned
        // and that the setup cached.
        assertEquals("London", marker.getTitle());
        assertEquals("Rain", marker.getSnippet());
        assertEquals(51.5085, marker.getPosition().latitude, 1e-3);
        assertEquals(-0.1257, marker.getPosition().longitude, 1e-3);
        // The camera must be centred on the marker.
        assertEquals(51.5085, page.map.getCameraPosition().target.latitude, 1e-3);

        marker.showInfoWindow();
        assertEquals("London", ((TextView) page.map.getInfoWindow().findViewById(R.id.wsiw_lat)).getText().toString());
        assertEquals("Rain", ((TextView) page.map.getInfoWindow().findViewById(R.id.wsiw_lng)).getText().toString());
        while(shadowOf(main).getNextStartedActivity() != null);
        // The click reaches the page's info window click listener, which must open
        // WSCurrentActivity for the city.
        page.map.getInfoWindow().performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WSCurrentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CITY, opened.getStringExtra("curCity"));
    }
}
