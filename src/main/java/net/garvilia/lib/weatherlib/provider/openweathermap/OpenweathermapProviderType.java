/*
 * Turns a city or search pattern into an OpenWeatherMap request URL, and turns the JSON text that
 * comes back into the library's models. Every URL goes through buildUrl, which appends units,
 * language and key from the config, so setConfig must come before building URLs or reading answers
 * for those settings to apply. Every reader first runs parseAnswer, which turns an error answer
 * into a WeatherLibException, then fills a fresh model through small shared helpers. A missing
 * required key raises JSONException, which each reader rethrows wrapped in WeatherLibException.
 */
package net.garvilia.lib.weatherlib.provider.openweathermap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.garvilia.lib.weatherlib.WeatherConfig;
import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.model.BaseWeather;
import net.garvilia.lib.weatherlib.model.City;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.lib.weatherlib.model.DayForecast;
import net.garvilia.lib.weatherlib.model.HourForecast;
import net.garvilia.lib.weatherlib.model.Weather;
import net.garvilia.lib.weatherlib.model.WeatherForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OpenWeatherMap API: builds the request URLs and reads the JSON answers into the models.
 * The system property weatherstation.server, when set, replaces the API's scheme and host.
 */
public class OpenweathermapProviderType {
    /**
     * Has no trailing slash, because every path below begins with one.
     */
    private static final String API_HOST = "https://api.openweathermap.org";
    /**
     * Starts as a default WeatherConfig so the class works before setConfig. Its unit system
     * decides both the URL's units parameter and the unit labels of every model read.
     */
    protected WeatherConfig config = new WeatherConfig();

    /**
     * Replaces the config for all later calls; a null config makes buildUrl and getUnit throw
     * NullPointerException.
     */
    public void setConfig(WeatherConfig config) {
        this.config = config;
    }

    /**
     * city may be a name or a name plus a country code; it is URL-encoded, so "London,GB" goes out
     * as q=London%2CGB, and a null city throws NullPointerException.
     */
    public String getCurrentConditionUrl(String city) {
        return buildUrl("/data/2.5/weather?q=" + encode(city));
    }

    public String getForecastWeatherUrl(String city) {
        // cnt takes config.numDays as it is; for example, 7 gives &cnt=7.
        return buildUrl("/data/2.5/forecast/daily?q=" + encode(city) + "&cnt=" + config.numDays);
    }

    public String getHourForecastWeatherUrl(String city) {
        // Has no cnt, so the answer alone decides how many 3-hour slots come back.
        return buildUrl("/data/2.5/forecast?q=" + encode(city));
    }

    public String getCitySearchUrl(String pattern) {
        // Read its answer with getCityResultList.
        return buildUrl("/data/2.5/find?type=like&q=" + encode(pattern));
    }

    // Adds units, language and key to a path that already holds its query
    private String buildUrl(String pathAndQuery) {
        // The property is read on every call, so a change takes effect at once. Its value must
        // hold scheme and host with no trailing slash, since the path is appended directly. Every
        // path already carries ?q=, so the extras join with &. For example, metric units, lang
        // "en" and no key turn "/data/2.5/weather?q=London" into host + that +
        // "&units=metric&lang=en".
        String url = System.getProperty("weatherstation.server", API_HOST) + pathAndQuery;
        // Only UNIT_SYSTEM.I gives imperial; any other value, null included, gives metric.
        url += "&units=" + (config.unitSystem == WeatherConfig.UNIT_SYSTEM.I ? "imperial" : "metric");
        // lang and the key are left out when null rather than passed to encode, which would throw
        // NullPointerException on null.
        if(config.lang != null)
            url += "&lang=" + encode(config.lang);
        if(config.ApiKey != null)
            url += "&appid=" + encode(config.ApiKey);
        return url;
    }

    private static String encode(String value) {
        try {
            // Every JVM must support UTF-8, so the catch only turns the checked exception into an
            // unchecked one. Spaces become + and commas become %2C.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Reads a current-weather answer. coord with lat and lon, sys, name, main with temp, and a
     * weather array whose first entry has an id are all required; missing any of them ends in
     * WeatherLibException. wind, clouds, visibility, rain and snow are optional.
     */
    public CurrentWeather getCurrentCondition(String data) throws WeatherLibException {
        try {
            JSONObject root = parseAnswer(data);
            CurrentWeather result = new CurrentWeather();
            // Unit labels come from the config at read time, so they match the URL only if the
            // config did not change in between.
            result.setUnit(getUnit());
            Weather weather = result.weather;

            JSONObject coord = root.getJSONObject("coord");
            weather.location.setLatitude((float) coord.getDouble("lat"));
            weather.location.setLongitude((float) coord.getDouble("lon"));
            JSONObject sys = root.getJSONObject("sys");
            // country, sunrise and sunset are optional in sys; sunrise and sunset become 0 when
            // absent.
            weather.location.setCountry(sys.optString("country"));
            weather.location.setSunrise(sys.optLong("sunrise"));
            weather.location.setSunset(sys.optLong("sunset"));
            weather.location.setCity(root.getString("name"));

            readCondition(root, weather);
            readMain(root.getJSONObject("main"), weather);
            JSONObject wind = root.optJSONObject("wind");
            if(wind != null)
                readWind(wind, weather);
            // visibility sits at the top level of the answer, not inside main.
            weather.currentCondition.setVisibility((float) root.optDouble("visibility", 0));
            JSONObject clouds = root.optJSONObject("clouds");
            if(clouds != null)
                weather.clouds.setPerc(clouds.optInt("all"));

            // rain[0] holds the shortest period the answer gives, rain[1] the last 3 hours
            JSONObject rain = root.optJSONObject("rain");
            if(rain != null) {
                // For example, {"1h":0.4,"3h":1.2} gives rain[0] 1h/0.4 and rain[1] 3h/1.2, while
                // {"3h":1.2} gives 3h/1.2 in both. With neither key, both amounts are 0 under 3h.
                String period = rain.has("1h") ? "1h" : "3h";
                weather.rain[0].setTime(period);
                weather.rain[0].setAmmount((float) rain.optDouble(period, 0));
                weather.rain[1].setTime("3h");
                weather.rain[1].setAmmount((float) rain.optDouble("3h", 0));
            }
            JSONObject snow = root.optJSONObject("snow");
            if(snow != null) {
                // Snow keeps only the one period, chosen as for rain[0].
                String period = snow.has("1h") ? "1h" : "3h";
                weather.snow.setTime(period);
                weather.snow.setAmmount((float) snow.optDouble(period, 0));
            }
            return result;
        }
        catch(JSONException ex) {
            throw new WeatherLibException(ex);
        }
    }

    /**
     * Reads a daily-forecast answer: it reads the city object once, then makes one DayForecast per
     * list item, in list order. Each item must have dt, a weather entry with an id, and temp with
     * all six parts.
     */
    public WeatherForecast getForecastWeather(String data) throws WeatherLibException {
        try {
            JSONObject root = parseAnswer(data);
            WeatherForecast result = new WeatherForecast();
            result.setUnit(getUnit());
            JSONObject city = root.getJSONObject("city");
            // The city goes to the result and also, through readLocation, into every entry's
            // location.
            result.setCity(readCity(city));

            JSONArray list = root.getJSONArray("list");
            for(int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                DayForecast day = new DayForecast();
                day.timestamp = item.getLong("dt");
                Weather weather = day.weather;
                readLocation(city, weather);
                // Daily items carry their own sunrise and sunset; readLocation sets neither, so
                // nothing is overwritten.
                weather.location.setSunrise(item.optLong("sunrise"));
                weather.location.setSunset(item.optLong("sunset"));
                readCondition(item, weather);

                // All six temperature parts are required; one missing part fails the whole read,
                // not just this day.
                JSONObject temp = item.getJSONObject("temp");
                day.forecastTemp.min = (float) temp.getDouble("min");
                day.forecastTemp.max = (float) temp.getDouble("max");
                day.forecastTemp.morning = (float) temp.getDouble("morn");
                day.forecastTemp.day = (float) temp.getDouble("day");
                day.forecastTemp.eve = (float) temp.getDouble("eve");
                day.forecastTemp.night = (float) temp.getDouble("night");
                // The day part stands as the entry's single temperature; temp {min 8, max 15, day
                // 13, ...} gives temp 13, min 8 and max 15.
                weather.temperature.setTemp(day.forecastTemp.day);
                weather.temperature.setMinTemp(day.forecastTemp.min);
                weather.temperature.setMaxTemp(day.forecastTemp.max);

                // In daily items, pressure, humidity, speed, deg, gust and clouds are plain
                // numbers on the item, not the objects found in current and hourly answers, so
                // readMain and readWind do not apply here.
                weather.currentCondition.setPressure((float) item.optDouble("pressure", 0));
                weather.currentCondition.setHumidity((float) item.optDouble("humidity", 0));
                weather.wind.setSpeed((float) item.optDouble("speed", 0));
                weather.wind.setDeg((float) item.optDouble("deg", 0));
                weather.wind.setGust((float) item.optDouble("gust", 0));
                weather.clouds.setPerc(item.optInt("clouds"));
                // The daily answer gives rain and snow as the day's total in mm
                weather.rain[0].setTime("1d");
                weather.rain[0].setAmmount((float) item.optDouble("rain", 0));
                // pop fills the chance, 0 when absent.
                weather.rain[0].setChance((float) item.optDouble("pop", 0));
                weather.snow.setTime("1d");
                weather.snow.setAmmount((float) item.optDouble("snow", 0));
                result.addForecast(day);
            }
            return result;
        }
        catch(JSONException ex) {
            throw new WeatherLibException(ex);
        }
    }

    /**
     * Reads a 3-hourly answer into one HourForecast per list item. Each item is shaped like a
     * current-weather answer, with main, wind and clouds objects, but has no coord, sys or name,
     * so its place comes from the city object.
     */
    public WeatherHourForecast getHourForecastWeather(String data) throws WeatherLibException {
        try {
            JSONObject root = parseAnswer(data);
            WeatherHourForecast result = new WeatherHourForecast();
            result.setUnit(getUnit());
            JSONObject city = root.getJSONObject("city");
            result.setCity(readCity(city));

            JSONArray list = root.getJSONArray("list");
            for(int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                HourForecast hour = new HourForecast();
                hour.timestamp = item.getLong("dt");
                Weather weather = hour.weather;
                readLocation(city, weather);
                readCondition(item, weather);
                readMain(item.getJSONObject("main"), weather);
                JSONObject wind = item.optJSONObject("wind");
                if(wind != null)
                    readWind(wind, weather);
                weather.currentCondition.setVisibility((float) item.optDouble("visibility", 0));
                JSONObject clouds = item.optJSONObject("clouds");
                if(clouds != null)
                    weather.clouds.setPerc(clouds.optInt("all"));

                // The time is set to 3h even when there is no rain object, which leaves the amount
                // at 0; pop fills the chance either way.
                weather.rain[0].setTime("3h");
                weather.rain[0].setChance((float) item.optDouble("pop", 0));
                JSONObject rain = item.optJSONObject("rain");
                if(rain != null)
                    weather.rain[0].setAmmount((float) rain.optDouble("3h", 0));
                weather.snow.setTime("3h");
                JSONObject snow = item.optJSONObject("snow");
                if(snow != null)
                    weather.snow.setAmmount((float) snow.optDouble("3h", 0));
                result.addForecast(hour);
            }
            return result;
        }
        catch(JSONException ex) {
            throw new WeatherLibException(ex);
        }
    }

    /**
     * Reads a city-search answer into Cities in list order; an empty list gives an empty result.
     * Each item needs an id, a name and a sys object, while country within sys is optional.
     */
    public List<City> getCityResultList(String data) throws WeatherLibException {
        try {
            JSONObject root = parseAnswer(data);
            List<City> result = new ArrayList<City>();
            JSONArray list = root.getJSONArray("list");
            for(int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                result.add(new City(item.getLong("id"), item.getString("name"),
                        item.getJSONObject("sys").optString("country")));
            }
            return result;
        }
        catch(JSONException ex) {
            throw new WeatherLibException(ex);
        }
    }

    /**
     * An error answer carries a "cod" other than 200 (a number or a string, as the API varies)
     * and a "message", e.g. {"cod":"404","message":"city not found"}.
     */
    private JSONObject parseAnswer(String data) throws JSONException, WeatherLibException {
        // Text that is not a JSON object throws JSONException here, which the callers wrap. A
        // missing cod counts as success, and both a numeric 200 and the string "200" pass, since
        // optString renders the number as text.
        JSONObject root = new JSONObject(data);
        String cod = root.optString("cod", "200");
        if(!cod.equals("200"))
            throw new WeatherLibException(cod + " " + root.optString("message"));
        return root;
    }

    /**
     * Builds fresh labels on each read; for any system other than I, the WeatherUnit keeps its own
     * defaults.
     */
    private BaseWeather.WeatherUnit getUnit() {
        BaseWeather.WeatherUnit unit = new BaseWeather.WeatherUnit();
        if(config.unitSystem == WeatherConfig.UNIT_SYSTEM.I) {
            unit.tempUnit = "°F";
            unit.speedUnit = "mph";
        }
        return unit;
    }

    private City readCity(JSONObject city) throws JSONException {
        // Only name is required; id becomes 0 when missing.
        return new City(city.optLong("id"), city.getString("name"), city.optString("country"));
    }

    // The forecast's city, copied into each entry's location
    private void readLocation(JSONObject city, Weather weather) throws JSONException {
        // The city object must have a name; population becomes 0 when absent.
        weather.location.setCity(city.getString("name"));
        weather.location.setCountry(city.optString("country"));
        weather.location.setPopulation(city.optLong("population"));
        JSONObject coord = city.optJSONObject("coord");
        // Latitude and longitude stay 0 when there is no coord, but a coord lacking lat or lon
        // fails the read.
        if(coord != null) {
            weather.location.setLatitude((float) coord.getDouble("lat"));
            weather.location.setLongitude((float) coord.getDouble("lon"));
        }
    }

    // The first entry of "weather": condition id, group, description and icon
    private void readCondition(JSONObject item, Weather weather) throws JSONException {
        // Only the first condition is kept; an empty weather array throws JSONException, as does a
        // missing id.
        JSONObject condition = item.getJSONArray("weather").getJSONObject(0);
        weather.currentCondition.setWeatherId(condition.getInt("id"));
        weather.currentCondition.setCondition(condition.optString("main"));
        weather.currentCondition.setDescr(condition.optString("description"));
        weather.currentCondition.setIcon(condition.optString("icon"));
    }

    private void readMain(JSONObject main, Weather weather) throws JSONException {
        weather.temperature.setTemp((float) main.getDouble("temp"));
        // The fallback getDouble runs before optDouble, so temp must be present even when temp_min
        // is. For example, {"temp":12.5} alone sets temp, min and max to 12.5.
        weather.temperature.setMinTemp((float) main.optDouble("temp_min", main.getDouble("temp")));
        weather.temperature.setMaxTemp((float) main.optDouble("temp_max", main.getDouble("temp")));
        // The remaining keys are optional and become 0 when absent.
        weather.currentCondition.setFeelsLike((float) main.optDouble("feels_like", 0));
        weather.currentCondition.setPressure((float) main.optDouble("pressure", 0));
        weather.currentCondition.setHumidity((float) main.optDouble("humidity", 0));
        weather.currentCondition.setPressureSeaLevel((float) main.optDouble("sea_level", 0));
        weather.currentCondition.setPressureGroundLevel((float) main.optDouble("grnd_level", 0));
    }

    /**
     * Any key missing from the wind object becomes 0, so no JSONException can arise here.
     */
    private void readWind(JSONObject wind, Weather weather) {
        weather.wind.setSpeed((float) wind.optDouble("speed", 0));
        weather.wind.setDeg((float) wind.optDouble("deg", 0));
        weather.wind.setGust((float) wind.optDouble("gust", 0));
    }
}
