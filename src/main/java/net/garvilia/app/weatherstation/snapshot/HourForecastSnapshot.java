/*
 * Does the same job as the day snapshot, for hourly data. A WeatherHourForecast is split into its
 * base part, handled by ForecastSnapshotBase, and a list of HourForecastEntry objects. It can be
 * rebuilt into a WeatherHourForecast or written to JSON, with the base under "CBaseWeather" and
 * the hours as an array under "CHourForecast". loadFromJson reads that same layout back.
 */
package net.garvilia.app.weatherstation.snapshot;

import java.util.ArrayList;

import net.garvilia.lib.weatherlib.model.BaseWeather;
import net.garvilia.lib.weatherlib.model.HourForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;

import org.json.JSONArray;
import org.json.JSONObject;

public class HourForecastSnapshot extends ForecastSnapshotBase {
    /**
     * Hourly entries in source order. Loading from a forecast or from JSON clears the list first,
     * so a reload never mixes old and new hours.
     */
    ArrayList<HourForecastEntry> hourForecasts = null;

    public HourForecastSnapshot() {
        super();
        hourForecasts = new ArrayList<HourForecastEntry>();
        hourForecasts.clear();
    }

    public void loadFromForecast(WeatherHourForecast forecast) {
        super.loadFromForecast(forecast);

        hourForecasts.clear();
        for(int i = 0; i < forecast.getHourForecast().size(); i++) {
            HourForecastEntry entry = new HourForecastEntry();
            entry.loadFromForecast((HourForecast) forecast.getHourForecast().get(i));
            hourForecasts.add(entry);
        }
    }

    public WeatherHourForecast toWeatherHourForecast() {
        WeatherHourForecast result = new WeatherHourForecast();
        // The result gets a freshly constructed WeatherUnit before fillForecast copies in the base
        // fields and the hours are appended in stored order.
        result.setUnit(new BaseWeather.WeatherUnit());
        fillForecast(result);
        for(int i = 0; i < hourForecasts.size(); i++)
            result.addForecast(hourForecasts.get(i).toHourForecast());
        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        JSONObject baseForecast = super.toJson();
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < hourForecasts.size(); i++)
            jsonArray.put(hourForecasts.get(i).toJson());

        try {
            result.put("CHourForecast", jsonArray);
            result.put("CBaseWeather", baseForecast);
            return result;
        }
        catch(Exception ex) {
            // Any exception while building the object yields null instead of a partly filled
            // object, so callers must check the result for null.
            return null;
        }
    }

    @Override
    public boolean loadFromJson(JSONObject json) {
        try {
            if (!super.loadFromJson(json.getJSONObject("CBaseWeather")))
                return false;

            hourForecasts.clear();
            JSONArray jsonArray = json.getJSONArray("CHourForecast");
            for (int i = 0; i < jsonArray.length(); i++) {
                HourForecastEntry entry = new HourForecastEntry();
                entry.loadFromJson(jsonArray.getJSONObject(i));
                hourForecasts.add(entry);
            }

            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }
}
