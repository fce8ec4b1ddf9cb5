/*
 * Keeps the daily entries in the order they are added, which the reader takes from the answer's
 * list. getForecast(index) throws IndexOutOfBoundsException outside 0..size-1, and getForecast()
 * returns the list itself, so changes to it change the forecast.
 */
package net.garvilia.lib.weatherlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily forecast, one entry a day from today.
 */
public class WeatherForecast extends BaseWeather {
    protected List<DayForecast> forecast = new ArrayList<DayForecast>();

    public List<DayForecast> getForecast() {
        return forecast;
    }

    public DayForecast getForecast(int index) {
        return forecast.get(index);
    }

    public void addForecast(DayForecast day) {
        forecast.add(day);
    }
}
