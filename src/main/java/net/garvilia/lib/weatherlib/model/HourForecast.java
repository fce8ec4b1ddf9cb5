package net.garvilia.lib.weatherlib.model;

/**
 * One slot of the 3-hourly forecast.
 */
public class HourForecast extends WeatherForecastData {
}
