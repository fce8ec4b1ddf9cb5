/*
 * Copies an HourForecast into the timed weather snapshot and back. Unlike DayForecastEntry it adds
 * no fields, so its JSON is the parent's alone.
 */
package net.garvilia.app.weatherstation.snapshot;

import net.garvilia.lib.weatherlib.model.HourForecast;

/**
 * One slot of HourForecastSnapshot: the timed weather as it is.
 */
public class HourForecastEntry extends TimedWeatherSnapshot {
    public void loadFromForecast(HourForecast forecast) {
        loadFromData(forecast);
    }

    public HourForecast toHourForecast() {
        HourForecast result = new HourForecast();
        result.timestamp = timestamp;
        result.weather = weather.toWeather();
        return result;
    }
}
