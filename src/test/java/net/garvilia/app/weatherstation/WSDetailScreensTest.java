/*
 * Checks the detail screens (current, daily and hourly) against a city cached the way
 * WSUpdateService caches it. cacheCity fetches London's three feeds from a StubWeatherServer,
 * writes them with WeatherRepository through the snapshot classes, and keeps the values read back
 * from those snapshots as the expected results. The tests then open each screen from the main
 * screen, or build it straight from an intent, and compare what it shows in both unit settings.
 * They also check the banner's ad request, how a screen behaves when its stored file is missing,
 * and how an unavailable wind chill is cached.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.app.weatherstation.snapshot.DayForecastSnapshot;
import net.garvilia.app.weatherstation.snapshot.HourForecastSnapshot;
import net.garvilia.lib.weatherlib.WeatherClient;
import net.garvilia.lib.weatherlib.WeatherConfig;
import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.lib.weatherlib.model.DayForecast;
import net.garvilia.lib.weatherlib.model.HourForecast;
import net.garvilia.lib.weatherlib.model.WeatherForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WSDetailScreensTest
{
    /**
     * The name doubles as the stored file prefix and the curCity extra; the daily and hourly
     * screens receive it with "^1" appended.
     */
    static final String CITY = "London,GB";
    /**
     * Written as the city's time zone, and used again to format every expected time and date.
     */
    static final String ZONE = "Europe/London";
    static StubWeatherServer server;
    /**
     * Slot 0 holds the current weather, 1 the daily forecast and 2 the hourly forecast; each slot
     * holds either the result or the error the callback got, so a failed fetch shows up as a
     * ClassCastException in cacheCity.
     */
    final Object[] got = new Object[3];
    /**
     * These three are read back from the snapshots, not taken from the network results, so they
     * match exactly what the screens load from the cache.
     */
    CurrentWeather current;
    DayForecast day;
    HourForecast hour;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = StubWeatherServer.start(0);
        // Set once for the class, since no test here changes it.
        System.setProperty("weatherstation.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    // Fetches London (rain) from the stub server and caches it through the app's snapshot classes,
    // as WSUpdateService does; the expected values are those read back from the snapshots.
    @Before
    public void cacheCity() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        WeatherConfig config = new WeatherConfig();
        config.ApiKey = "test";
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        config.numDays = 7;
        // Built with the same settings WSUpdateService uses: metric units and seven days.
        WeatherClient client = new WeatherClient.ClientBuilder().attach(context).provider(new OpenweathermapProviderType())
                .httpClient(StationHttpClient.class).config(config).build();
        client.getCurrentCondition(new WeatherRequest(CITY), new WeatherClient.WeatherEventListener()
        {
            public void onWeatherRetrieved(CurrentWeather w) { got[0] = w; }
            public void onWeatherError(WeatherLibException e) { got[0] = e; }
            public void onConnectionError(Throwable t) { got[0] = t; }
        });
        client.getForecastWeather(new WeatherRequest(CITY), new WeatherClient.ForecastWeatherEventListener()
        {
            public void onWeatherRetrieved(WeatherForecast w) { got[1] = w; }
            public void onWeatherError(WeatherLibException e) { got[1] = e; }
            public void onConnectionError(Throwable t) { got[1] = t; }
        });
        client.getHourForecastWeather(new WeatherRequest(CITY), new WeatherClient.HourForecastWeatherEventListener()
        {
            public void onWeatherRetrieved(WeatherHourForecast w) { got[2] = w; }
            public void onWeatherError(WeatherLibException e) { got[2] = e; }
            public void onConnectionError(Throwable t) { got[2] = t; }
        });
        // The three requests run at once; waiting until all three slots are filled (or 10 s pass)
        // keeps the casts below from seeing null.
        WSSearchActivityTest.waitFor(() -> got[0] != null && got[1] != null && got[2] != null);

        WeatherRepository repo = new WeatherRepository(context);
        CurrentConditionHolder c = new CurrentConditionHolder();
        c.loadFromWeather((CurrentWeather) got[0]);
        repo.writeCurrentFile(CITY, c.toJson().toString());
        DayForecastSnapshot d = new DayForecastSnapshot();
        d.loadFromForecast((WeatherForecast) got[1]);
        repo.writeDailyFile(CITY, d.toJson().toString());
        HourForecastSnapshot h = new HourForecastSnapshot();
        h.loadFromForecast((WeatherHourForecast) got[2]);
        repo.writeHourlyFile(CITY, h.toJson().toString());
        repo.writeTimezoneFile(CITY, ZONE);
        // Making London the only stored city means the main screen opens on it.
        repo.writeCitiesFile(CITY);
        long now = System.currentTimeMillis() / 1000L;
        // Stores the current second three times, joined by '^', so the main screen finds a fresh
        // timestamp for the city.
        repo.writeTimestampFile(CITY, now + "^" + now + "^" + now);

        current = c.toCurrentWeather();
        // Index 1 is the forecast entry that the "^1" extras select and that the second forecast
        // icons open.
        day = d.toWeatherForecast().getForecast(1);
        hour = h.toWeatherHourForecast().getHourForecast(1);
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Clicks the view on the main screen and builds the activity it started.
    static <T extends Activity> T open(WeatherStation main, int viewId, Class<T> type)
    {
        while(shadowOf(main).getNextStartedActivity() != null);
        // The empty loop above drained any earlier started intents, so the one read here must be
        // the one this click started.
        main.findViewById(viewId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views are filled in
        // before the caller reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T build(Class<T> type, String extra)
    {
        // The extra is the city as stored, plus "^index" for the daily and hourly screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("curCity", extra);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // The current and daily screens hand their banner a request, and a configuration change
    // puts a new banner with its own request in the old one's place.
    @Test
    public void bannerIsRequestedAndRebuiltOnConfigurationChange()
    {
        WSCurrentActivity cur = build(WSCurrentActivity.class, CITY);
        WSDailyActivity daily = build(WSDailyActivity.class, CITY + "^1");
        // The first banners are kept so their identity can be compared after the configuration
        // change.
        AdView[] first = { cur.adView, daily.adView };
        assertNotNull(cur.adView.getLastAdRequest());
        assertNotNull(daily.adView.getLastAdRequest());
        // Passing the current configuration is enough: the handler replaces the banner even when
        // nothing actually changed.
        cur.onConfigurationChanged(cur.getResources().getConfiguration());
        daily.onConfigurationChanged(daily.getResources().getConfiguration());
        assertNotSame(first[0], cur.adView);
        assertNotSame(first[1], daily.adView);
        // The new banner must take the old one's place as the container's first child and send its
        // own request.
        assertSame(cur.adView, cur.adContainer.getChildAt(0));
        assertSame(daily.adView, daily.adContainer.getChildAt(0));
        assertNotNull(cur.adView.getLastAdRequest());
        assertNotNull(daily.adView.getLastAdRequest());
    }

    // Without its stored file a detail screen ends at once.
    @Test
    public void detailScreensEndWithoutTheirStoredFile()
    {
        Context context = RuntimeEnvironment.getApplication();
        for(String suffix : new String[] {"_c.txt", "_d.txt", "_h.txt"})
            assertTrue(context.deleteFile(CITY + suffix));
        assertTrue(build(WSCurrentActivity.class, CITY).isFinishing());
        assertTrue(build(WSDailyActivity.class, CITY + "^1").isFinishing());
        assertTrue(build(WSHourlyActivity.class, CITY + "^1").isFinishing());
    }

    // A wind chill the provider reports as unavailable is cached as the other unusable numbers are.
    @Test
    public void snapshotWithUnavailableWindChillIsCached() throws Exception
    {
        current.weather.wind.setChill(Float.NaN);
        CurrentConditionHolder c = new CurrentConditionHolder();
        c.loadFromWeather(current);
        // A NaN chill must come out as -666 in the Wind JSON; the delta of 0 requires that exact
        // value.
        assertEquals(-666, c.toJson().getJSONObject("Wind").getDouble("Chill"), 0);
    }

    @Test
    public void detailScreensShowTheCacheInBothUnitSettings()
    {
        WSApplication app = (WSApplication) RuntimeEnvironment.getApplication();
        // Pass 0 sets every unit preference to its first choice (°C, mm, hPa, km/h, 24-hour time);
        // pass 1 sets the second (°F, in, mmHg, mph, 12-hour time).
        for(int units = 0; units < 2; units++)
        {
            // commit writes synchronously, so the main screen built next reads the new settings.
            app.getSharedPreferences("wspref", Context.MODE_PRIVATE).edit().putInt("tempunits", units).putInt("pressunits", units)
                    .putInt("sizeunits", units).putInt("windunits", units).putInt("dateformat", units).commit();
            String deg = units == 0 ? "°C" : "°F";
            WeatherStation main = Robolectric.buildActivity(WeatherStation.class).setup().get();
            // Lets the work the main screen posted during setup run before its views are clicked.
            ShadowLooper.idleMainLooper();

            WSCurrentActivity cur = open(main, R.id.cont_cur, WSCurrentActivity.class);
            assertEquals(app.formatWithOneDecimal(current.weather.currentCondition.getHumidity()) + " %", text(cur, R.id.curr_lab_humv));
            assertEquals(current.weather.currentCondition.getCondition(), text(cur, R.id.curr_lab_conv));
            assertEquals(units == 0 ? app.formatTimeAt(current.weather.location.getSunrise(), ZONE)
                    : app.format12hTimeAt(current.weather.location.getSunrise(), ZONE), text(cur, R.id.curr_lab_sunr));
            float rain = current.weather.rain[0].getAmmount();
            // Imperial rain is millimetres divided by 25.4, e.g. 2.54 mm shows as "0.1 in".
            assertEquals(units == 0 ? app.formatWithOneDecimal(rain) + " mm" : app.formatWithOneDecimal(rain / 25.4f) + " in", text(cur, R.id.curr_lab_rainv));

            WSDailyActivity daily = open(main, R.id.fore_icon2, WSDailyActivity.class);
            assertEquals(app.formatDayMonthAt(day.timestamp, ZONE), text(daily, R.id.curr_lab_daily));
            float max = day.forecastTemp.max;
            // Fahrenheit is max × 9 / 5 + 32, e.g. 10 °C gives 50.0°F.
            assertEquals(app.formatWithOneDecimal(units == 0 ? max : max * 9 / 5 + 32) + deg, text(daily, R.id.daily_lab_tempv2));
            float press = day.weather.currentCondition.getPressure();
            // mmHg is hPa divided by 1.33322, e.g. 1013 hPa shows as about 759.8 mmHg.
            assertEquals(units == 0 ? app.formatWithOneDecimal(press) + " hPa" : app.formatWithOneDecimal(press / 1.33322f) + " mmHg",
                    text(daily, R.id.daily_lab_pressv));

            WSHourlyActivity hourly = open(main, R.id.foreh_icon2, WSHourlyActivity.class);
            // The hourly screen must set a condition icon drawable; only its presence is checked.
            assertNotNull(((ImageView) hourly.findViewById(R.id.hourly_curicon)).getDrawable());
            assertEquals(units == 0 ? app.formatTimeAt(hour.timestamp, ZONE) : app.format12hTimeAt(hour.timestamp, ZONE), text(hourly, R.id.hourly_lab_time));
            assertEquals(app.formatDayMonthAt(hour.timestamp, ZONE), text(hourly, R.id.hourly_lab_date));
            float temp = hour.weather.temperature.getTemp();
            assertEquals(app.formatWithOneDecimal(units == 0 ? temp : temp * 9 / 5 + 32) + deg, text(hourly, R.id.hourly_lab_tempv));
            assertEquals(hour.weather.currentCondition.getDescr(), text(hourly, R.id.hourly_lab_conv));
            assertEquals(app.formatWithOneDecimal(hour.weather.currentCondition.getHumidity()) + " %", text(hourly, R.id.hourly_lab_humv));
            float wind = hour.weather.wind.getSpeed();
            // Wind arrives in m/s and is shown with two decimals after conversion to km/h or mph.
            assertEquals(units == 0 ? app.formatWithTwoDecimals(WSApplication.metersPerSecondToKmh(wind)) + " KpH"
                    : app.formatWithTwoDecimals(WSApplication.metersPerSecondToMph(wind)) + " MpH", text(hourly, R.id.hourly_lab_windv));
            rain = hour.weather.rain[0].getAmmount();
            assertEquals(units == 0 ? app.formatWithOneDecimal(rain) + " mm" : app.formatWithOneDecimal(rain / 25.4f) + " in", text(hourly, R.id.hourly_lab_rainv));
        }
    }
}
