/*
 * Receives progress and errors keyed by a layer type string, coordinates, and current weather.
 */
package net.garvilia.app.weatherstation;

import net.garvilia.lib.weatherlib.model.CurrentWeather;

public interface WeatherListener {
    void onProgress(String layerType, float alpha);

    void onError(String layerType);

    void onLocation(double latitude, double longitude);

    void onWeather(CurrentWeather weather);
}
