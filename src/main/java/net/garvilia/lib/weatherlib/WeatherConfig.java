/*
 * Plain holder with public, unchecked fields. A new one uses UNIT_SYSTEM.M, 3 days and "en", and
 * ApiKey stays null until it is set.
 */
package net.garvilia.lib.weatherlib;

/**
 * Settings of the weather requests: API key, unit system, days of the daily forecast and the
 * language of the condition texts.
 */
public class WeatherConfig {
    public enum UNIT_SYSTEM { M, I }

    public String ApiKey = null;
    public UNIT_SYSTEM unitSystem = UNIT_SYSTEM.M;
    public int numDays = 3;
    public String lang = "en";
}
