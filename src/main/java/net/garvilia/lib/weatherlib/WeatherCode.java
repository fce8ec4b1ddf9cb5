/*
 * Pairs each condition with a numeric code and a string resource for its text. The codes have
 * gaps, so a condition's code and its ordinal differ.
 */
package net.garvilia.lib.weatherlib;

/**
 * Weather condition codes, numbered as the weather_text_NNN strings that describe them.
 */
public enum WeatherCode {
    TORNADO(0, R.string.weather_text_000),
    TROPICAL_STORM(1, R.string.weather_text_001),
    HURRICANE(2, R.string.weather_text_002),
    SEVERE_THUNDERSTORMS(3, R.string.weather_text_003),
    THUNDERSTORMS(4, R.string.weather_text_004),
    MIXED_RAIN_SNOW(5, R.string.weather_text_005),
    FREEZING_DRIZZLE(8, R.string.weather_text_008),
    DRIZZLE(9, R.string.weather_text_009),
    FREEZING_RAIN(10, R.string.weather_text_010),
    SHOWERS(11, R.string.weather_text_011),
    HEAVY_SHOWERS(12, R.string.weather_text_012),
    SNOW(16, R.string.weather_text_016),
    HAIL(17, R.string.weather_text_017),
    SLEET(18, R.string.weather_text_018),
    DUST(19, R.string.weather_text_019),
    FOGGY(20, R.string.weather_text_020),
    HAZE(21, R.string.weather_text_021),
    SMOKY(22, R.string.weather_text_022),
    WINDY(24, R.string.weather_text_024),
    COLD(25, R.string.weather_text_025),
    CLOUDY(26, R.string.weather_text_026),
    MOSTLY_CLOUDY_DAY(28, R.string.weather_text_028),
    SUNNY(32, R.string.weather_text_032),
    SCATTERED_THUNDERSTORMS(38, R.string.weather_text_038),
    SCATTERED_SHOWERS(40, R.string.weather_text_040),
    HEAVY_SNOW(41, R.string.weather_text_041),
    SNOW_SHOWERS(46, R.string.weather_text_046);

    /**
     * Not the ordinal: FREEZING_DRIZZLE is the seventh constant, ordinal 6, but its code is 8, so
     * stored or compared values must use getCode.
     */
    private final int code;
    private final int resId;

    WeatherCode(int code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    public int getCode() {
        return code;
    }

    /**
     * A string resource id, resolved through a Context to get the text in the current locale.
     */
    public int getResId() {
        return resId;
    }
}
