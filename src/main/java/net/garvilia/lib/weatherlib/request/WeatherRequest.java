/*
 * Holds only the city text, stored as given with no check.
 */
package net.garvilia.lib.weatherlib.request;

/**
 * A weather request for a city, named as the provider takes it ("London" or "London,GB").
 */
public class WeatherRequest {
    private String city = null;

    public WeatherRequest(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
