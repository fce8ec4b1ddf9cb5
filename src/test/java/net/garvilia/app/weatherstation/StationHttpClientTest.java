/*
 * Checks the app's StationHttpClient by plugging it into a WeatherClient, as WSUpdateService does,
 * and sending real requests to a StubWeatherServer on a free local port. Each request answers
 * through an Answer listener, and Answer.await turns the client's asynchronous callbacks into a
 * blocking wait. The results are then passed through the CurrentConditionHolder,
 * DayForecastSnapshot and HourForecastSnapshot JSON round trips and compared field by field. One
 * server is shared by every test in the class, and @Before re-points the client at it before each
 * test.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.List;

import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.app.weatherstation.snapshot.DayForecastSnapshot;
import net.garvilia.app.weatherstation.snapshot.HourForecastSnapshot;
import net.garvilia.lib.weatherlib.WeatherClient;
import net.garvilia.lib.weatherlib.WeatherConfig;
import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.model.City;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.lib.weatherlib.model.DayForecast;
import net.garvilia.lib.weatherlib.model.HourForecast;
import net.garvilia.lib.weatherlib.model.Weather;
import net.garvilia.lib.weatherlib.model.WeatherForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;
import net.garvilia.lib.weatherlib.provider.openweathermap.OpenweathermapProviderType;
import net.garvilia.lib.weatherlib.request.WeatherRequest;
import net.garvilia.stubs.StubWeatherServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StationHttpClientTest
{
    /**
     * Started once per class and shared by all tests; port 0 lets the system pick any free port,
     * so getBaseUrl is the only way to reach it.
     */
    static StubWeatherServer server;
    /**
     * Rebuilt before every test, so a test that changes the server property cannot leave a stale
     * client behind.
     */
    protected WeatherClient client = null;

    @BeforeClass
    public static void startServer()
    {
        server = StubWeatherServer.start(0);
    }

    @AfterClass
    public static void stopServer()
    {
        // Without this the server thread and its port would stay held after the class ends.
        server.stop();
    }

    // The client as WSUpdateService builds it
    @Before
    public void buildClient() throws Exception
    {
        // Set again before every test because
        // unknownCityIsAWeatherErrorAndClosedPortAConnectionError overwrites it with a dead port,
        // and the rest of the test depends on StationHttpClient reading this property.
        System.setProperty("weatherstation.server", server.getBaseUrl());
        WeatherConfig config = new WeatherConfig();
        config.ApiKey = "YOUR_OPENWEATHERMAP_API_KEY";
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        // With seven days configured, the daily forecast test expects exactly 7 entries back.
        config.numDays = 7;
        client = new WeatherClient.ClientBuilder()
                .attach(RuntimeEnvironment.getApplication())
                .provider(new OpenweathermapProviderType())
                .httpClient(StationHttpClient.class)
                .config(config)
                .build();
    }

    // Records whichever callback comes
    static class Answer implements WeatherClient.WeatherEventListener, WeatherClient.ForecastWeatherEventListener,
            WeatherClient.HourForecastWeatherEventListener, WeatherClient.CityEventListener
    {
        /**
         * Exactly one of the three fields is set by whichever callback fires; all three stay null
         * if nothing answers before the timeout.
         */
        Object result = null;
        WeatherLibException error = null;
        Throwable connectionError = null;

        public void onWeatherRetrieved(CurrentWeather weather) { result = weather; }
        public void onWeatherRetrieved(WeatherForecast forecast) { result = forecast; }
        public void onWeatherRetrieved(WeatherHourForecast forecast) { result = forecast; }
        public void onCityListRetrieved(List<City> cityList) { result = cityList; }
        public void onWeatherError(WeatherLibException wle) { error = wle; }
        public void onConnectionError(Throwable t) { connectionError = t; }

        /**
         * Polls for up to 10 s, idling the Robolectric main looper each round so that callbacks
         * posted to the main thread actually run, and sleeping 20 ms in between; it returns itself
         * even on timeout, so a caller that casts result then gets null.
         */
        Answer await() throws Exception
        {
            long end = System.currentTimeMillis() + 10000;
            while(result == null && error == null && connectionError == null && System.currentTimeMillis() < end)
            {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            return this;
        }
    }

    /**
     * Uses a delta of 0 on every float, so the JSON round trip must keep each value exactly; it
     * only looks at rain[0] and assumes every compared part is non-null, so a missing part fails
     * with a NullPointerException rather than an assertion.
     */
    static void assertSameWeather(Weather expected, Weather actual)
    {
        assertEquals(expected.location.getCity(), actual.location.getCity());
        assertEquals(expected.location.getCountry(), actual.location.getCountry());
        assertEquals(expected.location.getLatitude(), actual.location.getLatitude(), 0f);
        assertEquals(expected.location.getSunrise(), actual.location.getSunrise());
        assertEquals(expected.temperature.getTemp(), actual.temperature.getTemp(), 0f);
        assertEquals(expected.temperature.getMinTemp(), actual.temperature.getMinTemp(), 0f);
        assertEquals(expected.currentCondition.getWeatherId(), actual.currentCondition.getWeatherId());
        assertEquals(expected.currentCondition.getDescr(), actual.currentCondition.getDescr());
        assertEquals(expected.currentCondition.getIcon(), actual.currentCondition.getIcon());
        assertEquals(expected.currentCondition.getPressure(), actual.currentCondition.getPressure(), 0f);
        assertEquals(expected.currentCondition.getHumidity(), actual.currentCondition.getHumidity(), 0f);
        assertEquals(expected.wind.getSpeed(), actual.wind.getSpeed(), 0f);
        assertEquals(expected.clouds.getPerc(), actual.clouds.getPerc());
        assertEquals(expected.rain[0].getAmmount(), actual.rain[0].getAmmount(), 0f);
        assertEquals(expected.rain[0].getChance(), actual.rain[0].getChance(), 0f);
        assertEquals(expected.snow.getAmmount(), actual.snow.getAmmount(), 0f);
    }

    @Test
    public void weatherOfACityRoundTripsThroughEachSnapshot() throws Exception
    {
        Answer current = new Answer();
        client.getCurrentCondition(new WeatherRequest("London,GB"), current);
        CurrentWeather weather = (CurrentWeather) current.await().result;
        assertEquals("GB", weather.weather.location.getCountry());
        assertEquals("light rain", weather.weather.currentCondition.getDescr());
        assertTrue(weather.weather.rain[0].getAmmount() > 0);
        assertTrue(weather.weather.temperature.getMinTemp() < weather.weather.temperature.getMaxTemp());
        CurrentConditionHolder currentHolder = new CurrentConditionHolder();
        // Copies the fetched weather into the holder, which is then written out and read back by a
        // second holder.
        currentHolder.loadFromWeather(weather);
        CurrentConditionHolder currentRead = new CurrentConditionHolder();
        // Turning the JSON into a string and parsing it again makes the test cover real text
        // serialization instead of reading back the same in-memory object.
        currentRead.parse(new JSONObject(currentHolder.toJson().toString()));
        assertSameWeather(weather.weather, currentRead.getCurrentWeather().weather);

        Answer daily = new Answer();
        client.getForecastWeather(new WeatherRequest("London,GB"), daily);
        WeatherForecast forecast = (WeatherForecast) daily.await().result;
        // Seven matches config.numDays set in buildClient.
        assertEquals(7, forecast.getForecast().size());
        DayForecastSnapshot dayHolder = new DayForecastSnapshot();
        dayHolder.loadFromForecast(forecast);
        DayForecastSnapshot dayRead = new DayForecastSnapshot();
        // loadFromJson reports success with a boolean, so a false here means the written snapshot
        // could not be read back.
        assertTrue(dayRead.loadFromJson(new JSONObject(dayHolder.toJson().toString())));
        WeatherForecast forecastRead = dayRead.toWeatherForecast();
        assertEquals(7, forecastRead.getForecast().size());
        for(int i = 0; i < 7; i++)
        {
            DayForecast day = forecast.getForecast(i);
            DayForecast dayBack = forecastRead.getForecast(i);
            // Sanity check on the data itself: the day temperature must lie between min and max
            // before the round trip is compared.
            assertTrue(day.forecastTemp.min <= day.forecastTemp.day && day.forecastTemp.day <= day.forecastTemp.max);
            assertEquals(day.timestamp, dayBack.timestamp);
            assertEquals(day.forecastTemp.min, dayBack.forecastTemp.min, 0f);
            assertEquals(day.forecastTemp.max, dayBack.forecastTemp.max, 0f);
            assertEquals(day.forecastTemp.morning, dayBack.forecastTemp.morning, 0f);
            assertEquals(day.forecastTemp.eve, dayBack.forecastTemp.eve, 0f);
            assertEquals(day.forecastTemp.night, dayBack.forecastTemp.night, 0f);
            assertSameWeather(day.weather, dayBack.weather);
        }

        // Oslo is the city with snow
        Answer hourly = new Answer();
        client.getHourForecastWeather(new WeatherRequest("Oslo"), hourly);
        WeatherHourForecast hours = (WeatherHourForecast) hourly.await().result;
        // Forty entries are expected from the server for this request, and the loop below checks
        // every one.
        assertEquals(40, hours.getHourForecast().size());
        assertTrue(hours.getHourForecast(0).weather.snow.getAmmount() > 0);
        HourForecastSnapshot hourHolder = new HourForecastSnapshot();
        hourHolder.loadFromForecast(hours);
        HourForecastSnapshot hourRead = new HourForecastSnapshot();
        assertTrue(hourRead.loadFromJson(new JSONObject(hourHolder.toJson().toString())));
        WeatherHourForecast hoursRead = hourRead.toWeatherHourForecast();
        // The city is compared after the round trip, so the snapshot must carry the forecast's
        // city along with the hours.
        assertEquals("NO", hoursRead.getCity().getCountry());
        for(int i = 0; i < 40; i++)
        {
            HourForecast hour = hours.getHourForecast(i);
            assertEquals(hour.timestamp, hoursRead.getHourForecast(i).timestamp);
            assertSameWeather(hour.weather, hoursRead.getHourForecast(i).weather);
        }
    }

    @Test
    public void searchListsTheMatchingCities() throws Exception
    {
        Answer search = new Answer();
        client.searchCity("lon", search);
        @SuppressWarnings("unchecked")
        List<City> cities = (List<City>) search.await().result;
        // Only two cities match "lon" on the server, both named London; the order checked below is
        // the order the list comes back in.
        assertEquals(2, cities.size());
        for(City city : cities)
            assertEquals("London", city.getName());
        assertEquals("GB", cities.get(0).getCountry());
        assertEquals("CA", cities.get(1).getCountry());
    }

    @Test
    public void unknownCityIsAWeatherErrorAndClosedPortAConnectionError() throws Exception
    {
        Answer unknown = new Answer();
        client.getCurrentCondition(new WeatherRequest("Atlantis"), unknown);
        unknown.await();
        assertNull(unknown.result);
        assertNotNull(unknown.error);
        // An unknown city reaches the server and comes back as a weather error with the server's
        // message, not as a connection error.
        assertTrue(unknown.error.getMessage().contains("city not found"));

        // Binding port 0 and closing the socket at once yields a port that is free and has nothing
        // listening, so the request is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("weatherstation.server", "http://127.0.0.1:" + port);
        Answer closed = new Answer();
        client.getForecastWeather(new WeatherRequest("London,GB"), closed);
        closed.await();
        // A refused connection must reach onConnectionError alone; error staying null shows it is
        // not reported as a weather error too.
        assertNull(closed.error);
        assertNotNull(closed.connectionError);
    }

    // The widget and the main screen rely on parse throwing for a snapshot that can't be read
    @Test
    public void parseOfABrokenSnapshotThrowsAndKeepsNoWeather() throws Exception
    {
        CurrentConditionHolder holder = new CurrentConditionHolder();
        try
        {
            // The Temperature object lacks the keys parse needs, so parse has to throw
            // JSONException.
            holder.parse(new JSONObject("{\"Temperature\":{}}"));
            fail();
        }
        catch(JSONException expected)
        {
        }
        // A failed parse must not leave a half-filled weather behind in the holder.
        assertNull(holder.getCurrentWeather());
    }
}
