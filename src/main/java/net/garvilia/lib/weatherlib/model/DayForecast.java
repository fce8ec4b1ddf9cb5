/*
 * Adds the day's temperature parts to a forecast entry. The daily reader also copies day, min and
 * max into weather.temperature.
 */
package net.garvilia.lib.weatherlib.model;

/**
 * One day of the daily forecast, with the temperatures of its parts.
 */
public class DayForecast extends WeatherForecastData {
    public ForecastTemp forecastTemp = new ForecastTemp();

    public static class ForecastTemp {
        public float min;
        public float max;
        public float morning;
        public float day;
        public float eve;
        public float night;
    }
}
