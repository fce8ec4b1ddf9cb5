/*
 * Plain holder of a unit set and a City; both start null and are returned exactly as set.
 */
package net.garvilia.lib.weatherlib.model;

/**
 * Common part of the forecast answers: the units of their values and the city they are for.
 */
public class BaseWeather {
    /**
     * Stays null until setUnit; CurrentConditionHolder.toCurrentWeather sets a new default
     * WeatherUnit.
     */
    protected WeatherUnit unit = null;
    protected City city = null;

    public WeatherUnit getUnit() {
        return unit;
    }

    public void setUnit(WeatherUnit unit) {
        this.unit = unit;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    /**
     * Units of the values. A new one holds the metric units, which the requests ask for by
     * default.
     */
    public static class WeatherUnit {
        public String tempUnit = "°C";
        public String speedUnit = "m/s";
        public String pressureUnit = "hPa";
    }
}
