package net.garvilia.app.weatherstation;

import net.garvilia.lib.weatherlib.model.CurrentWeather;

/**
 * Callbacks of a weather lookup: progress, errors, resolved location, result.
 */
public interface WeatherListener {
    void onProgress(String message, float percent);

    void onError(String cause);

    void onLocation(double lat, double lon);

    void onWeather(CurrentWeather weather);
}
