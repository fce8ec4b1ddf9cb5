/*
 * Groups one weather reading into plain mutable parts that callers set field by field and read
 * back with getters. OpenweathermapProviderType fills it from a JSON answer: location from coord
 * and sys or from the forecast's city, currentCondition from the first weather entry and main,
 * then temperature, wind, clouds, and rain and snow by period. Values the answer lacks keep their
 * Java defaults or the 0 the reader passes as fallback. Numbers are floats cast from the JSON
 * doubles, so they carry float precision.
 */
package net.garvilia.lib.weatherlib.model;

import net.garvilia.lib.weatherlib.WeatherCode;

/**
 * The weather at one place and time. A new Weather holds every part, with two rain entries, so
 * callers may fill it without creating them.
 */
public class Weather {
    /**
     * Filled from coord and sys for current weather, and from the answer's city object for each
     * forecast entry.
     */
    public Location location = new Location();
    public CurrentCondition currentCondition = new CurrentCondition();
    /**
     * In a daily forecast entry, temp holds the day part and min and max hold the day's extremes.
     */
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
    /**
     * The current-weather reader puts the shortest reported period in rain[0] and the 3-hour
     * amount in rain[1]; the forecast readers fill only rain[0], with "1d" or "3h". The current
     * reader writes rain[1] without checking the length, so keep at least two entries.
     */
    public Rain[] rain = new Rain[] { new Rain(), new Rain() };
    /**
     * A single entry; its time names the period, chosen as for rain[0].
     */
    public Snow snow = new Snow();
    public Clouds clouds = new Clouds();

    public static class Location {
        /**
         * Degrees, cast to float from the answer's lon and lat; both stay 0 when a forecast's city
         * has no coord.
         */
        private float longitude;
        private float latitude;
        // Epoch seconds
        private long sunset;
        /**
         * Same unit as sunset, taken from the answer's sunrise; 0 when absent, and never set on
         * hourly forecast entries.
         */
        private long sunrise;
        private String country;
        private String city;
        private String region;
        /**
         * Read from the forecast city's population, 0 when absent; current weather leaves it
         * unset.
         */
        private long population;
        /**
         * Created with the Location and reachable only through getAstronomy, so callers fill its
         * public fields in place.
         */
        private Astronomy astronomy = new Astronomy();

        public float getLongitude() {
            return longitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }

        public float getLatitude() {
            return latitude;
        }

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public long getSunset() {
            return sunset;
        }

        public void setSunset(long sunset) {
            this.sunset = sunset;
        }

        public long getSunrise() {
            return sunrise;
        }

        public void setSunrise(long sunrise) {
            this.sunrise = sunrise;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public long getPopulation() {
            return population;
        }

        public void setPopulation(long population) {
            this.population = population;
        }

        public Astronomy getAstronomy() {
            return astronomy;
        }
    }

    public static class Astronomy {
        public String moonAge;
        public String percIllum;
        public String moonPhaseDescr;
        public String hemisphere;
    }

    /**
     * Holds the per-reading measurements; readers fill it from the weather array and main, or, for
     * daily items, from the item's own top-level numbers.
     */
    public static class CurrentCondition {
        /**
         * The provider's numeric condition code, read with getInt, so a missing or non-numeric id
         * fails the whole read.
         */
        private int weatherId;
        /**
         * condition takes the group name from the weather entry's main, and descr takes its longer
         * description; both are optional in the answer.
         */
        private String condition;
        private String descr;
        private String icon;
        /**
         * Pressure and humidity as the answer gives them, 0 when absent.
         */
        private float pressure;
        private float humidity;
        /**
         * Taken from the answer's top-level visibility, 0 when absent; daily entries leave it
         * unset.
         */
        private float visibility;
        private int pressureTrend;
        /**
         * Taken from main.feels_like, 0 when absent; daily entries leave it unset.
         */
        private float feelsLike;
        private float uv;
        private float dewPoint;
        private String heatIndex;
        private String solarRadiation;
        /**
         * Sea-level and ground-level pressure from main's sea_level and grnd_level, 0 when absent.
         */
        private float pressureSeaLevel;
        private float pressureGroundLevel;
        private WeatherCode weatherCode;

        public int getWeatherId() {
            return weatherId;
        }

        public void setWeatherId(int weatherId) {
            this.weatherId = weatherId;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public float getPressure() {
            return pressure;
        }

        public void setPressure(float pressure) {
            this.pressure = pressure;
        }

        public float getHumidity() {
            return humidity;
        }

        public void setHumidity(float humidity) {
            this.humidity = humidity;
        }

        public float getVisibility() {
            return visibility;
        }

        public void setVisibility(float visibility) {
            this.visibility = visibility;
        }

        public int getPressureTrend() {
            return pressureTrend;
        }

        public void setPressureTrend(int pressureTrend) {
            this.pressureTrend = pressureTrend;
        }

        public float getFeelsLike() {
            return feelsLike;
        }

        public void setFeelsLike(float feelsLike) {
            this.feelsLike = feelsLike;
        }

        public float getUV() {
            return uv;
        }

        public void setUV(float uv) {
            this.uv = uv;
        }

        public float getDewPoint() {
            return dewPoint;
        }

        public void setDewPoint(float dewPoint) {
            this.dewPoint = dewPoint;
        }

        public String getHeatIndex() {
            return heatIndex;
        }

        public void setHeatIndex(String heatIndex) {
            this.heatIndex = heatIndex;
        }

        public String getSolarRadiation() {
            return solarRadiation;
        }

        public void setSolarRadiation(String solarRadiation) {
            this.solarRadiation = solarRadiation;
        }

        public float getPressureSeaLevel() {
            return pressureSeaLevel;
        }

        public void setPressureSeaLevel(float pressureSeaLevel) {
            this.pressureSeaLevel = pressureSeaLevel;
        }

        public float getPressureGroundLevel() {
            return pressureGroundLevel;
        }

        public void setPressureGroundLevel(float pressureGroundLevel) {
            this.pressureGroundLevel = pressureGroundLevel;
        }

        public WeatherCode getWeatherCode() {
            return weatherCode;
        }

        public void setWeatherCode(WeatherCode weatherCode) {
            this.weatherCode = weatherCode;
        }
    }

    /**
     * Degrees in the unit the config asked for (°F when imperial). When main has no temp_min or
     * temp_max they fall back to temp, so {"temp":12.5} alone gives 12.5 for all three.
     */
    public static class Temperature {
        private float temp;
        private float minTemp;
        private float maxTemp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public float getMinTemp() {
            return minTemp;
        }

        public void setMinTemp(float minTemp) {
            this.minTemp = minTemp;
        }

        public float getMaxTemp() {
            return maxTemp;
        }

        public void setMaxTemp(float maxTemp) {
            this.maxTemp = maxTemp;
        }
    }

    /**
     * speed is in the requested unit (mph when imperial), deg is the direction in degrees, and
     * gust is 0 when absent. All three stay 0 when the answer has no wind object.
     */
    public static class Wind {
        private float speed;
        private float deg;
        private float chill;
        private float gust;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDeg() {
            return deg;
        }

        public void setDeg(float deg) {
            this.deg = deg;
        }

        public float getChill() {
            return chill;
        }

        public void setChill(float chill) {
            this.chill = chill;
        }

        public float getGust() {
            return gust;
        }

        public void setGust(float gust) {
            this.gust = gust;
        }
    }

    /**
     * Rain over a period: time names the period ("1h", "3h", "1d"), ammount is in mm and chance
     * the probability from 0 to 1.
     */
    public static class Rain {
        private String time;
        private float ammount;
        /**
         * Set only by the forecast readers from pop; current weather leaves it 0.
         */
        private float chance;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public float getAmmount() {
            return ammount;
        }

        public void setAmmount(float ammount) {
            this.ammount = ammount;
        }

        public float getChance() {
            return chance;
        }

        public void setChance(float chance) {
            this.chance = chance;
        }
    }

    /**
     * Snow over a period, as Rain: time names the period, ammount is in mm.
     */
    public static class Snow {
        /**
         * Unlike Rain, it keeps no chance.
         */
        private String time;
        private float ammount;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public float getAmmount() {
            return ammount;
        }

        public void setAmmount(float ammount) {
            this.ammount = ammount;
        }
    }

    /**
     * Cloud cover as a whole-number percentage, from clouds.all or the daily item's clouds number;
     * 0 when absent.
     */
    public static class Clouds {
        private int perc;

        public int getPerc() {
            return perc;
        }

        public void setPerc(int perc) {
            this.perc = perc;
        }
    }
}
