/*
 * Builds the WeatherStation activity on a fixed 360×640 mdpi screen, runs its updates against the
 * stub server, adds a city and saves a PNG of each pager page. screenshot lays the window's decor
 * view out at exactly that size and draws it into a bitmap, so each page must already be selected
 * before it is called. start owns the stub server and the system property, and releases both in
 * finally even when a step fails.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import net.garvilia.stubs.StubWeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README: mvn -B test -Dtest=WeatherStationStart): starts the stub server,
 * points the app at it, starts WeatherStation as a new user would, adds a city as the search
 * returns it, lets the update run, and writes a PNG of each page to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WeatherStationStart
{
    static void screenshot(WeatherStation station, String name) throws Exception
    {
        // Lets the pager's page scroll end
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = station.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so 360 × 640 px matches the w360dp-h640dp qualifiers.
        int w = 360, h = 640;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out))
        {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if it
            // could not write the image.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Wrote " + out.getPath());
    }

    @Test
    public void start() throws Exception
    {
        StubWeatherServer server = StubWeatherServer.start(0);
        System.setProperty("weatherstation.server", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        try (ActivityController<WeatherStation> c = Robolectric.buildActivity(WeatherStation.class))
        {
            WeatherStation station = c.setup().visible().get();
            // No city has been written yet, so this runs the start's plain update and the first
            // shot shows the empty state.
            WeatherStationTest.runUpdates(app);
            screenshot(station, "start");

            // The city the search returns, then the forced update it starts
            station.addCity("London,GB");
            WeatherStationTest.runUpdates(app);
            screenshot(station, "main");
            station.selectPage(1);
            screenshot(station, "forecast");
            station.selectPage(2);
            screenshot(station, "map");
        }
        finally
        {
            System.clearProperty("weatherstation.server");
            server.stop();
        }
    }
}
