/*
 * Pairs the shared BaseWeather data with one Weather, created ready to fill.
 */
package net.garvilia.lib.weatherlib.model;

/**
 * The current conditions of one city.
 */
public class CurrentWeather extends BaseWeather {
    public Weather weather = new Weather();
}
