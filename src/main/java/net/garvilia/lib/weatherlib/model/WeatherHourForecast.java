/*
 * Keeps the 3-hourly entries in answer order; addForecast appends to the list. The index getter
 * throws IndexOutOfBoundsException outside the list's range, and getHourForecast() hands out the
 * list itself, so edits to it change the forecast.
 */
package net.garvilia.lib.weatherlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3-hourly forecast, one entry a slot.
 */
public class WeatherHourForecast extends BaseWeather {
    protected List<HourForecast> hourForecast = new ArrayList<HourForecast>();

    public List<HourForecast> getHourForecast() {
        return hourForecast;
    }

    public HourForecast getHourForecast(int index) {
        return hourForecast.get(index);
    }

    public void addForecast(HourForecast hour) {
        hourForecast.add(hour);
    }
}
