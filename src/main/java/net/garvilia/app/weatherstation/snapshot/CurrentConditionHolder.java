/*
 * Bridges CurrentWeather and the WeatherSnapshot fields. loadFromWeather fills the snapshot from a
 * live answer; parse fills it from JSON and rebuilds a CurrentWeather from it; toCurrentWeather
 * builds a fresh object on each call.
 */
package net.garvilia.app.weatherstation.snapshot;

import net.garvilia.lib.weatherlib.model.BaseWeather;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of a city's current conditions, the _c cache file. It keeps the CurrentWeather it was
 * last loaded from or parsed into, for getCurrentWeather.
 */
public class CurrentConditionHolder extends WeatherSnapshot {
    protected CurrentWeather currentWeather = null;

    public void loadFromWeather(CurrentWeather weather) {
        loadFromWeather(weather.weather);
        // Assigned after the snapshot is filled, so the object kept is the one passed in, with its
        // own units, not one rebuilt with default units.
        currentWeather = weather;
    }

    /**
     * Units are not stored in the snapshot, so the result carries a default WeatherUnit.
     */
    public CurrentWeather toCurrentWeather() {
        CurrentWeather result = new CurrentWeather();
        result.setUnit(new BaseWeather.WeatherUnit());
        result.weather = toWeather();
        return result;
    }

    /**
     * Reads a stored snapshot and keeps its weather for getCurrentWeather. A snapshot that can't
     * be read throws, so callers don't go on with a half-read one.
     */
    public void parse(JSONObject json) throws JSONException {
        if(!loadFromJson(json))
            throw new JSONException("Not a current-conditions snapshot");
        currentWeather = toCurrentWeather();
    }

    /**
     * Null until loadFromWeather or a successful parse; a parse that throws leaves the earlier
     * value in place.
     */
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }
}
