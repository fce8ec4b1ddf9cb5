/*
 * Adds the six day temperatures to the timed weather snapshot. It copies them in and out of a
 * DayForecast's forecastTemp and writes them as one nested JSON object. toJson and loadFromJson
 * call the parent first and give up when it fails, so the nested temperatures are written or read
 * only once the parent's part has succeeded.
 */
package net.garvilia.app.weatherstation.snapshot;

import net.garvilia.lib.weatherlib.model.DayForecast;

import org.json.JSONObject;

/**
 * One day of DayForecastSnapshot: the timed weather plus the day's temperatures, under
 * "ForecastTemp".
 */
public class DayForecastEntry extends TimedWeatherSnapshot {
    public float minTemp;
    public float maxTemp;
    public float morningTemp;
    public float dayTemp;
    public float eveTemp;
    public float nightTemp;

    public void loadFromForecast(DayForecast forecast) {
        loadFromData(forecast);
        minTemp = forecast.forecastTemp.min;
        maxTemp = forecast.forecastTemp.max;
        morningTemp = forecast.forecastTemp.morning;
        dayTemp = forecast.forecastTemp.day;
        eveTemp = forecast.forecastTemp.eve;
        nightTemp = forecast.forecastTemp.night;
    }

    public DayForecast toDayForecast() {
        DayForecast result = new DayForecast();
        result.timestamp = timestamp;
        result.weather = weather.toWeather();
        result.forecastTemp.min = minTemp;
        result.forecastTemp.max = maxTemp;
        result.forecastTemp.morning = morningTemp;
        result.forecastTemp.day = dayTemp;
        result.forecastTemp.eve = eveTemp;
        result.forecastTemp.night = nightTemp;
        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        if(result == null)
            return null;
        try {
            JSONObject temp = new JSONObject();
            // Floats widen to doubles here and loadFromJson narrows them back, which gives the
            // same float: 21.3f is written as 21.299999237060547 and reads back as 21.3f. A NaN or
            // infinite temperature makes put throw, and toJson then returns null.
            temp.put("Min", minTemp);
            temp.put("Max", maxTemp);
            temp.put("Morning", morningTemp);
            temp.put("Day", dayTemp);
            temp.put("Eve", eveTemp);
            temp.put("Night", nightTemp);
            result.put("ForecastTemp", temp);
            return result;
        }
        catch(Exception ex) {
            return null;
        }
    }

    @Override
    public boolean loadFromJson(JSONObject json) {
        if(!super.loadFromJson(json))
            return false;
        try {
            // A missing object or key makes the load return false, but temperatures read before
            // the missing one keep their new values: with Max absent, minTemp has already been
            // replaced.
            JSONObject temp = json.getJSONObject("ForecastTemp");
            minTemp = (float)temp.getDouble("Min");
            maxTemp = (float)temp.getDouble("Max");
            morningTemp = (float)temp.getDouble("Morning");
            dayTemp = (float)temp.getDouble("Day");
            eveTemp = (float)temp.getDouble("Eve");
            nightTemp = (float)temp.getDouble("Night");
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }
}
