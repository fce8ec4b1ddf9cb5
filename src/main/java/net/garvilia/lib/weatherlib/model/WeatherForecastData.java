/*
 * Shared base of forecast entries: a timestamp plus a Weather that the readers fill.
 */
package net.garvilia.lib.weatherlib.model;

/**
 * The weather at one time of a forecast; timestamp is in epoch seconds.
 */
public class WeatherForecastData {
    public long timestamp;
    public Weather weather = new Weather();
}
