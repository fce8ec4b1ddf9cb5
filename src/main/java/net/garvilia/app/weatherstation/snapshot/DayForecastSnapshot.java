/*
 * Holds a serializable copy of a day-by-day WeatherForecast. The base part is handled by
 * ForecastSnapshotBase, and each day becomes a DayForecastEntry. Data comes in from a live
 * forecast through loadFromForecast or from JSON through loadFromJson. It goes out as a rebuilt
 * WeatherForecast, or as a JSON object with the base part under "CBaseWeather" and the array of
 * days under "CDayForecast".
 */
package net.garvilia.app.weatherstation.snapshot;

import java.util.ArrayList;

import net.garvilia.lib.weatherlib.model.BaseWeather;
import net.garvilia.lib.weatherlib.model.DayForecast;
import net.garvilia.lib.weatherlib.model.WeatherForecast;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayForecastSnapshot extends ForecastSnapshotBase {
    /**
     * One entry per forecast day, in source order. Both load methods clear it first, so reloading
     * replaces the days rather than appending to them.
     */
    ArrayList<DayForecastEntry> dayForecasts = null;

    public DayForecastSnapshot() {
        super();
        dayForecasts = new ArrayList<DayForecastEntry>();
        dayForecasts.clear();
    }

    public void loadFromForecast(WeatherForecast forecast) {
        super.loadFromForecast(forecast);

        dayForecasts.clear();
        for(int i = 0; i < forecast.getForecast().size(); i++) {
            DayForecastEntry entry = new DayForecastEntry();
            // Each element is cast to DayForecast, so a forecast list holding another type fails
            // here with a ClassCastException.
            entry.loadFromForecast((DayForecast) forecast.getForecast().get(i));
            dayForecasts.add(entry);
        }
    }

    public WeatherForecast toWeatherForecast() {
        WeatherForecast result = new WeatherForecast();
        result.setUnit(new BaseWeather.WeatherUnit());
        fillForecast(result);
        for(int i = 0; i < dayForecasts.size(); i++)
            result.addForecast(dayForecasts.get(i).toDayForecast());
        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        JSONObject baseForecast = super.toJson();
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < dayForecasts.size(); i++)
            jsonArray.put(dayForecasts.get(i).toJson());

        try {
            result.put("CDayForecast", jsonArray);
            result.put("CBaseWeather", baseForecast);
            return result;
        }
        catch(Exception ex) {
            return null;
        }
    }

    @Override
    public boolean loadFromJson(JSONObject json) {
        try {
            // A missing or rejected "CBaseWeather" ends the load before the day list is touched,
            // so the previously held days stay in place.
            if (!super.loadFromJson(json.getJSONObject("CBaseWeather")))
                return false;

            dayForecasts.clear();
            JSONArray jsonArray = json.getJSONArray("CDayForecast");
            for (int i = 0; i < jsonArray.length(); i++) {
                DayForecastEntry entry = new DayForecastEntry();
                entry.loadFromJson(jsonArray.getJSONObject(i));
                dayForecasts.add(entry);
            }

            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }
}
