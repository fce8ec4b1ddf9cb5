/*
 * Pairs a timestamp with a WeatherSnapshot so that one WeatherForecastData reading can be
 * converted to and from JSON under the keys "Timestamp" and "CWeather".
 */
package net.garvilia.app.weatherstation.snapshot;

import net.garvilia.lib.weatherlib.model.WeatherForecastData;

import org.json.JSONObject;

public class TimedWeatherSnapshot {
    public long timestamp;
    public WeatherSnapshot weather = null;

    public void loadFromData(WeatherForecastData data) {
        timestamp = data.timestamp;
        weather = new WeatherSnapshot();
        weather.loadFromWeather(data.weather);
    }

    public WeatherForecastData toData() {
        WeatherForecastData result = new WeatherForecastData();
        result.timestamp = timestamp;
        // Needs weather to have been set by loadFromData or loadFromJson first; on a fresh
        // instance it is null, and this line throws.
        result.weather = weather.toWeather();
        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            JSONObject weatherSnap = weather.toJson();
            result.put("Timestamp", timestamp);
            result.put("CWeather", weatherSnap);
            return result;
        }
        catch(Exception ex) {
            // A null weather or a failing put ends up here, so the caller gets null rather than a
            // partial object.
            return null;
        }
    }

    public boolean loadFromJson(JSONObject json) {
        try {
            timestamp = json.getLong("Timestamp");
            JSONObject jsonWeather = json.getJSONObject("CWeather");
            weather = new WeatherSnapshot();
            weather.loadFromJson(jsonWeather);

            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }
}
