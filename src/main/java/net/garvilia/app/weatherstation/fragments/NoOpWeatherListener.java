/*
 * Gives each of the four WeatherListener callbacks it overrides an empty body, so an instance can
 * be registered wherever a listener is required and every event is ignored.
 */
package net.garvilia.app.weatherstation.fragments;

import net.garvilia.app.weatherstation.WeatherListener;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

public class NoOpWeatherListener implements WeatherListener
{
    @Override
    public void onLocation(double latitude, double longitude)
    {

    }

    @Override
    public void onError(String layerType)
    {

    }

    @Override
    public void onProgress(String layerType, float alpha)
    {

    }

    @Override
    public void onWeather(CurrentWeather currentWeather)
    {

    }
}
